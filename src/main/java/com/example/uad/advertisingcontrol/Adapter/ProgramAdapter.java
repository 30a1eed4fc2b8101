/*
 * Binds a list of Data_program entries to RecyclerView rows inflated from item_program. Each row
 * shows the title, the account stored in ShareManager, a creation time turned from seconds into a
 * formatted date, and a cover image loaded by Glide. Update swaps in a new list and redraws every
 * row.
 */
package com.example.uad.advertisingcontrol.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_program;
import com.example.uad.advertisingcontrol.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = "ProgramAdapter";
    private Context mContext;       //宣告 Context
    private LayoutInflater mLayoutInflater;     //宣告 Layout 以供建構子使用
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null, and any change
     * to it needs a notify call, as Update makes.
     */
    private ArrayList<Data_program> ProgramList;    // Data_program 陣列

    public ProgramAdapter(Context context, ArrayList<Data_program> programList) {
        this.mContext = context;
        this.ProgramList = programList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is bound
     * again.
     */
    public void Update(ArrayList<Data_program> programList) {
        this.ProgramList = programList;
        Log.i(TAG, "Update: "+ProgramList.toString());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {     //建立每個 View 該長怎樣
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = mLayoutInflater.inflate(R.layout.item_program, parent, false);  //連結 R.layout.item_program 此 xml 到 Java
        ProgramViewHolder holder = new ProgramViewHolder(view);         //連結後建立 holder
        return holder;      //回傳 holder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {        //定義每個 holder 的動作
        // The cast holds because onCreateViewHolder only builds ProgramViewHolder.
        ProgramViewHolder Holder = (ProgramViewHolder) holder;        //轉型為 ProgramViewHolder
        Data_program program = ProgramList.get(position);         //取得陣列中下標為 position 的 Data_program 物件

        Holder.programTitle.setText(program.getTitle());       //設置 title 文字
        // Every row shows the same stored account, not a value from the program.
        Holder.programUser.setText(ShareManager.getInstance().getAccount());      //設置使用者帳號文字
        Holder.programCreateTime.setText(getTime(program.getCreate_time()));
        Glide.with(mContext).load(program.getPhoto()).into(Holder.frontCoverImageView);       //利用 Glide 連結 URL 設置 imageView 圖片
    }

    @Override
    public int getItemCount() {     //回傳陣列個數
        return ProgramList.size();
    }

    /**
     * Expects Unix seconds as a decimal string, and a null or non-numeric value makes parseLong
     * throw. For example, "1500" becomes 1500 * 1000 = 1500000 ms, which DateFormat.format accepts
     * as a Number and renders in the device's default time zone.
     */
    private String getTime(String timestamp) {
        long seconds = Long.parseLong(timestamp);
        long millis = seconds * 1000;
        //時間戳轉換成時間
        SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


        return simple.format(millis);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ProgramViewHolder extends RecyclerView.ViewHolder {    //宣告 ViewHolder

        private ImageView frontCoverImageView;
        private TextView programTitle;
        private TextView programCreateTime;
        private TextView programUser;

        public ProgramViewHolder(View itemView) {     //建構子
            super(itemView);
            this.frontCoverImageView = itemView.findViewById(R.id.program_image);   //連結 xml 中的 program_image
            this.programTitle = itemView.findViewById(R.id.program_title);       // program_title
            this.programUser = itemView.findViewById(R.id.program_user);     // program_user
            this.programCreateTime = itemView.findViewById(R.id.program_Create_time);         // program_Create_time
        }
    }
}
