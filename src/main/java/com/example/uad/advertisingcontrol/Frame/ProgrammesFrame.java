/*
 * Shows the signed-in user's programs in a swipeable list, lets a row be deleted from a swipe menu
 * and opens AddProgramActivity2 from an add button. onCreateView builds the views in initView and
 * then loads data in initDate, and Refresh reruns the same load. initDate and deleteProgram each
 * build a Retrofit service from ClientApp and send the token held by ShareManager. Their callbacks
 * and the delete menu change the one shared ProgramList that mProgramAdapter displays, and after
 * each change the list is handed back to the adapter through Update.
 */
package com.example.uad.advertisingcontrol.Frame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.uad.advertisingcontrol.Adapter.ProgramAdapter;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DataCatch.DeleteProgram;
import com.example.uad.advertisingcontrol.DataCatch.GetMyProgram;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_program;
import com.example.uad.advertisingcontrol.Model.ImpData_MyProgram;
import com.example.uad.advertisingcontrol.Model.ImpData_NoRequest;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.activity.AddProgramActivity2;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Extends BaseListFrame, whose initSwipeRefresh receives the inflated view, and handles plain row
 * taps itself as the SwipeItemClickListener.
 */
public class ProgrammesFrame extends BaseListFrame implements SwipeItemClickListener{

    private View mView;
    private SwipeMenuRecyclerView ProgramRecycleView;
    private ProgramAdapter mProgramAdapter;
    /**
     * Backing list owned by this fragment and given to ProgramAdapter; initDate replaces its
     * contents and the delete menu removes from it, so its indices match adapter positions.
     */
    private ArrayList<Data_program> ProgramList;
    /**
     * Empty-state layout shown in place of the list when the server returns no programs.
     */
    private LinearLayout NullError;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frame_programmes, container, false);
        // initView must run before initDate, because the load callback writes to ProgramList,
        // ProgramRecycleView and NullError, which initView creates.
        initView();
        initDate();
        initSwipeRefresh(mView);
        return mView;
    }

    public void initView(){
        ProgramRecycleView = mView.findViewById(R.id.programmesRecycleView);
        ImageView add = mView.findViewById(R.id.addProgram);
        NullError = mView.findViewById(R.id.NullError);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayout.VERTICAL, false);
        // The creator builds each row's swipe buttons, and the click listener maps a tapped button
        // back to its row.
        ProgramRecycleView.setSwipeMenuCreator(swipeMenuCreator);
        ProgramRecycleView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        ProgramRecycleView.useDefaultLoadMore();
        ProgramRecycleView.setLoadMoreListener(mLoadMoreListener);

        ProgramRecycleView.setSwipeItemClickListener(this);

        // A fresh empty list goes to the adapter; later loads refill this same instance rather
        // than replacing it.
        ProgramList = new ArrayList<>();
        mProgramAdapter = new ProgramAdapter(getContext(), ProgramList);
        ProgramRecycleView.setAdapter(mProgramAdapter);
        ProgramRecycleView.setLayoutManager(linearLayoutManager);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), AddProgramActivity2.class);
                startActivity(intent);

            }
        });
    }


    /**
     * Reloads the whole list with the same request as the first load.
     */
    @Override
    public void Refresh() {
        initDate();
    }


    public void initDate(){
        Retrofit retrofit = ClientApp.getInstance().getRetrofit(getContext());
        GetMyProgram getMyProgram = retrofit.create(GetMyProgram.class);
        String token = ShareManager.getInstance().getToken();
        // The request is asynchronous, so this callback runs after onCreateView has already
        // returned the view.
        getMyProgram.getProgramList(token).enqueue(new Callback<ImpData_MyProgram>() {
            @Override
            public void onResponse(Call<ImpData_MyProgram> call, Response<ImpData_MyProgram> response) {
                ImpData_MyProgram myProgram = response.body();
                // With no body nothing changes, and the list keeps whatever it showed before.
                if(myProgram == null){
                    return;
                }
                // Only result code 0 updates the screen; any other code leaves it as it was.
                if(myProgram.getResultCode() == 0){
                    List<Data_program> programList = myProgram.getResultData();
                    if(programList.size() != 0){
                        // Swaps back from the empty state only when the list is hidden, for
                        // example on a reload that follows an earlier empty result.
                        if(ProgramRecycleView.getVisibility() == View.GONE){
                            NullError.setVisibility(View.GONE);
                            ProgramRecycleView.setVisibility(View.VISIBLE);
                        }
                        // Contents are replaced, not appended: reloading 3 programs over 5 shown
                        // leaves exactly 3.
                        if(ProgramList.size() != 0){
                            ProgramList.clear();
                        }
                        ProgramList.addAll(programList);
                        mProgramAdapter.Update(ProgramList);
                    } else {
                        // An empty result hides the list and shows NullError instead.
                        NullError.setVisibility(View.VISIBLE);
                        ProgramRecycleView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ImpData_MyProgram> call, Throwable t) {

            }
        });
    }


    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            // Both buttons share one width taken from the dp_70 dimension and fill the full row
            // height.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem addItem = new SwipeMenuItem(getContext()).
                    setBackground(R.color.green)
                    .setText("编辑")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // The edit button becomes right-menu index 0.
            swipeRightMenu.addMenuItem(addItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackground(R.color.app_color_theme_1)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // The delete button becomes right-menu index 1, the only index the click listener acts
            // on.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。

            // 菜单位置 1 为“删除”
            switch (menuBridge.getPosition()) {
                // Index 0, the edit button, has no case and does nothing. For delete, the server
                // request starts first, then the row is dropped from the local list at once,
                // without waiting for the reply.
                case  1:
                    deleteProgram(ProgramList.get(adapterPosition));
                    ProgramList.remove(adapterPosition);
                    mProgramAdapter.Update(ProgramList);
            }
        }
    };

    /**
     * Sends a delete for the program's id with the stored token. The only feedback is a success
     * toast when the body reports result code 0, and the local list is not touched here.
     */
    public void deleteProgram(Data_program program){

        Retrofit retrofit = ClientApp.getInstance().getRetrofit(getContext());
        DeleteProgram deleteProgram = retrofit.create(DeleteProgram.class);
        String token = ShareManager.getInstance().getToken();

        deleteProgram.delete(token, program.getId()).enqueue(new Callback<ImpData_NoRequest>() {
            @Override
            public void onResponse(Call<ImpData_NoRequest> call, Response<ImpData_NoRequest> response) {
                if(response.body() != null && response.body().getResultCode() == 0){
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ImpData_NoRequest> call, Throwable t) {

            }
        });

    }

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    @Override
    public void onItemClick(View itemView, int position) {
        // Shows the tapped row's index as a toast, for example 2 for the third row.
        Toast.makeText(getContext(), "" + position, Toast.LENGTH_SHORT).show();
    }
}
