/*
 * Shows the device's images and videos in a four-column grid, lets the user pick from them, and
 * hands the picks to other screens. initData starts a video source and an image source that both
 * report to onImagesLoaded, which merges their folders by path into mImageFolders, sorts each
 * folder newest first and shows the first folder. Selection state lives in the shared ImagePicker
 * singleton, and onImageSelected and onPreviewImageItemClick keep the preview strip, the OK button
 * and the grid cells in step with it. The init steps in onCreateView depend on their order:
 * initData uses views found by initView, and initPreviewRecycler uses the adapter built in
 * initData.
 */
package com.lzy.imagepicker.frame;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImageDataSource;
import com.lzy.imagepicker.ImageDisposeActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.VideoDataSource;
import com.lzy.imagepicker.VideoDisposeActivity;
import com.lzy.imagepicker.adapter.ImageFolderAdapter;
import com.lzy.imagepicker.adapter.ImageRecyclerAdapter;
import com.lzy.imagepicker.adapter.PreviewRecyclerAdapter;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.FolderPopUpWindow;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShowFragment extends Fragment implements  ImageDataSource.OnImagesLoadedListener, ImageRecyclerAdapter.OnImageItemClickListener,
		ImagePicker.OnImageSelectedListener, View.OnClickListener ,PreviewRecyclerAdapter.PreviewOnImageItemClickListener {


	/**
	 * Root of the inflated layout, set in onCreateView; initView and initClick look up every child
	 * view through it, so it must be set before they run.
	 */
	private View mView;
	private Context mContext;
	private FragmentActivity mActivity;

	private boolean isOrigin = false;
	/**
	 * Copied from the hosting activity in initData; when true the grid adapter gets false as its
	 * third argument and checkImageIsSelect leaves the adapter alone.
	 */
	private boolean isSelectVideo = false;
	private List<ImageFolder> mImageFolders;   //所有的图片文件夹
	private ImageRecyclerAdapter mRecyclerAdapter;
	private ImageFolderAdapter mImageFolderAdapter;    //图片文件夹的适配器
	private FolderPopUpWindow mFolderPopupWindow;  //ImageSet的PopupWindow
	private PreviewRecyclerAdapter mPreviewRecyclerAdapter;


	private RecyclerView mRecyclerView;
	private RecyclerView mPreviewRecycler;
	private LinearLayout layout_preview;


	private View mFooterBar;      //底部栏
	private View mllDir;          //所有图片文件夹
	private TextView mtvDir;      //图片文件夹名字
	private Button mBtnOk;        //确定按钮

	private ImagePicker imagePicker;
	ImageDataSource imgDataSource;
	VideoDataSource videoDataSource;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; onVideoItemClick refuses any video whose size is at or
	 * above this.
	 */
	private long MAXFILESIZE = 20*1024*1024;

	/**
	 * The fragment keeps its activity for adapters, results and finishing: the passed one, or,
	 * when the system restores the fragment through the no-argument constructor, the one it is
	 * attached to.
	 */
	public ShowFragment(FragmentActivity caller) {
		mActivity=caller;
	}

	public ShowFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity=(FragmentActivity) context;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
		// Must run first, since every later init step reads views from mView.
		mView=inflater.inflate(R.layout.fragment_show,container,false);
		mContext=getContext();
		initView();
		initData();
		initClick();
		initPreviewRecycler();
		return mView;
	}
	public void initView(){
		mRecyclerView = mView.findViewById(R.id.recycler);
		mPreviewRecycler = mView.findViewById(R.id.preview_recycler);
		layout_preview = mView.findViewById(R.id.layout_preview);

		mFooterBar = mView.findViewById(R.id.footer_bar);
		mllDir = mView.findViewById(R.id.ll_dir);
		mtvDir = mView.findViewById(R.id.tv_dir);
		mBtnOk = mView.findViewById(R.id.btn_ok);
	}

	public void initData(){
		// The cast requires the fragment to be hosted by imageActivity; any other host throws
		// ClassCastException here.
		isSelectVideo=((imageActivity)mContext).isHaveViedo();
		// ImagePicker is a shared singleton, so it is set up again for each new view: camera cell
		// off, state reset with clear(), and this fragment registered for selection changes.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setShowCamera(false);
		imagePicker.clear();
		imagePicker.addOnImageSelectedListener(this);
		if(imagePicker.isMultiMode()){
			mBtnOk.setVisibility(View.VISIBLE);
		}else{
			mBtnOk.setVisibility(View.GONE);
		}
		// All three adapters start with no data; onImagesLoaded and onImageSelected fill them
		// later.
		mImageFolderAdapter = new ImageFolderAdapter(mActivity, null);
		mRecyclerAdapter = new ImageRecyclerAdapter(mActivity, null,!isSelectVideo);
		mPreviewRecyclerAdapter = new PreviewRecyclerAdapter(mActivity, null,this);
		// Runs the selection handler once with nothing selected, so the OK button text, its
		// enabled state and the preview strip match the empty selection before any tap.
		onImageSelected(0, null, false);
		mImageFolders=new ArrayList<>();
		mImageFolders.clear();

		imgDataSource = new ImageDataSource(mActivity, null, this);
		videoDataSource=new VideoDataSource(mActivity,null,this);
		// Both sources report to this fragment's onImagesLoaded, which merges each result into
		// mImageFolders instead of replacing it.
		videoDataSource.loaderAll(2);
		imgDataSource.loaderAll(0);

	}

	public void initClick(){
		mView.findViewById(R.id.btn_back).setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mllDir.setOnClickListener(this);
	}

	private boolean isPreviewRecyclerVisibility = false;

	void initPreviewRecycler() {
		mPreviewRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		mPreviewRecycler.addItemDecoration(new GridSpacingItemDecoration(Utils.dp2px(mContext, 5),Utils.dp2px(mContext, 3), false));
		mPreviewRecycler.setAdapter(mPreviewRecyclerAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			//点击确定，把选中的图片交给图片处理界面
			ArrayList<ImageItem> selectedImages = imagePicker.getSelectedImages();
			// The chosen items are handed over through the static field
			// ImageDisposeActivity.mImageItems rather than the intent; request code 1004 is shared
			// with the video path.
			if(selectedImages!=null&&selectedImages.size()>0){
				ImageDisposeActivity.mImageItems=selectedImages;
				Intent intent = new Intent(getContext(), ImageDisposeActivity.class);
				startActivityForResult(intent, 1004);
			}else{
				Toast.makeText(mContext,"你还没选择照片呢",Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.ll_dir) {
			//点击文件夹按钮
			if(mImageFolders==null||mImageFolders.size()==0){
				Log.i("ImageGridActivity","您的手机没有图片");
			}else{
				// A new popup is built on each tap from the current folder list, using the footer
				// height as its margin.
				createPopupFolderList();
				mImageFolderAdapter.refreshData(mImageFolders);  //刷新数据
				if (mFolderPopupWindow.isShowing()) {
					mFolderPopupWindow.dismiss();
				} else {
					mFolderPopupWindow.showAtLocation(mFooterBar, Gravity.NO_GRAVITY, 0, 0);
					//默认选择当前选择的上一个，当目录很多时，直接定位到已选中的条目
					int index = mImageFolderAdapter.getSelectIndex();
					// Scrolls to one entry above the selected folder so it is not at the very top:
					// selected index 3 gives 2, while 0 stays 0.
					index = index == 0 ? index : index - 1;
					mFolderPopupWindow.setSelection(index);
				}
			}
		} else if (id == R.id.btn_back) {
			 mActivity.finish();
		}
	}

	/**
	 * 创建弹出的ListView
	 */
	private void createPopupFolderList() {
		mFolderPopupWindow = new FolderPopUpWindow(mContext, mImageFolderAdapter);
		mFolderPopupWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Records the choice in both the folder adapter and the singleton, then fills the
				// grid with that folder's images and shows its name.
				mImageFolderAdapter.setSelectIndex(position);
				imagePicker.setCurrentImageFolderPosition(position);
				mFolderPopupWindow.dismiss();
				ImageFolder imageFolder = (ImageFolder) adapterView.getAdapter().getItem(position);
				if (null != imageFolder) {
					mRecyclerAdapter.refreshData(imageFolder.images);
					mtvDir.setText(imageFolder.name);
				}
			}
		});
		mFolderPopupWindow.setMargin(mFooterBar.getHeight());
		// Reads the folder at the adapter's selected index; onClick only calls this when
		// mImageFolders is non-empty.
		mFolderPopupWindow.setSelected_name(mImageFolders.get(mImageFolderAdapter.getSelectIndex()).name);
	}

	@Override
	public void onImageItemClick(View view, ImageItem imageItem, int position) {
		//根据是否有相机按钮确定位置
		position = imagePicker.isShowCamera() ? position - 1 : position;
		// Multi mode opens the preview at the tapped item, passing the folder's items through
		// DataHolder under a key and the original-size flag in the intent.
		if (imagePicker.isMultiMode()) {
			Intent intent = new Intent(mContext, ImagePreviewActivity.class);
			intent.putExtra("selected_image_position", position);
			DataHolder.getInstance()
					.save("dh_current_image_folder_items", imagePicker.getCurrentImageFolderItems());
			intent.putExtra("isOrigin", isOrigin);
			startActivityForResult(intent, 1003);  //如果是多选，点击图片进入预览界面
		} else {
			// Single mode replaces the selection with just the tapped item, then either opens
			// cropping or returns it at once with RESULT_CODE_ITEMS and closes the activity.
			imagePicker.clearSelectedImages();
			imagePicker.addSelectedImageItem(position, imagePicker.getCurrentImageFolderItems().get(position), true);
			if (imagePicker.isCrop()) {
				Intent intent = new Intent(mContext, ImageCropActivity.class);
				startActivityForResult(intent, 1002);  //单选需要裁剪，进入裁剪界面
			} else {
				Intent intent = new Intent();
				intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
				mActivity.setResult(ImagePicker.RESULT_CODE_ITEMS,intent);
				mActivity.finish();
			}
		}
	}

	@Override
	public void onVideoItemClick(View v, ImageItem imageItem, int position) {
		// Strictly below the limit: a video of exactly MAXFILESIZE bytes is refused.
		if(imageItem.size<MAXFILESIZE){
			Intent videoItem = new Intent(getContext(), VideoDisposeActivity.class);
			videoItem.putExtra(VideoDisposeActivity.VIDEOSTRDATA,imageItem);
			startActivityForResult(videoItem, 1004);	}else{
			Toast tipToask = Toast.makeText(mActivity, "视频太大不能上传！", Toast.LENGTH_SHORT);
			tipToask.setGravity(Gravity.CENTER, 0, 0);
			tipToask.show();
		}
	}

	/**
	 * Orders items newest first by addTime: 200 sorts before 100, and equal times compare as 0; as
	 * a raw Comparator it casts both arguments.
	 */
	class ImageItemByAddTime implements Comparator {
		public int compare(Object o1, Object o2) {
			ImageItem s1=(ImageItem)o1;
			ImageItem s2=(ImageItem)o2;

			return s1.addTime  > s2.addTime? -1:
					(s1.addTime == s2.addTime? 0:1);
		}
	}
	@Override
	public void onImagesLoaded(List<ImageFolder> imageFolders) {
		// Merges by folder path: if the video source reports "/DCIM" with 3 items and the image
		// source then reports "/DCIM" with 5, one folder with 8 items results; unseen paths are
		// appended as new folders.
		if (imageFolders.size()!=0){
			if(mImageFolders!=null){
				if (mImageFolders.size()!=0){
					for (ImageFolder imageFolder:imageFolders){
						boolean exice=false;
						for (int i=0;i<mImageFolders.size();i++){
							if (imageFolder.path.equals(mImageFolders.get(i).path)){
								exice=true;
								mImageFolders.get(i).images.addAll(imageFolder.images);
							}
						}
						if (!exice){
							mImageFolders.add(imageFolder);
						}
					}
				}else{
					mImageFolders.addAll(imageFolders);
				}
			}else{
				mImageFolders=new ArrayList<>();
				mImageFolders.addAll(imageFolders);
			}
			// Publishes the merged list to the shared ImagePicker.
			imagePicker.setImageFolders(mImageFolders);
			ImagePicker.getInstance().setImageFolders(mImageFolders);
		}
		if(mImageFolders.size()==0){
			mRecyclerAdapter.refreshData(null);
		}else{
			mRecyclerAdapter.refreshData(mImageFolders.get(0).images);
		}
		// Sorts every folder's items newest first; if sorting a folder throws, the message is
		// logged and that folder stays in its current order.
		for (int i=0;i<mImageFolders.size();i++){
			try{
				Collections.sort(mImageFolders.get(i).images, new ImageItemByAddTime());
			}catch (Exception e){
				Log.i("nate",e.getMessage());
			}
		}
		mRecyclerAdapter.setOnImageItemClickListener(this);
		// Four columns, matching the span count given to the spacing decoration below.
		mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
		// Both sources and every reload land here, so the spacing is added only once.
		if (mRecyclerView.getItemDecorationCount()==0){
			mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, Utils.dp2px(mContext, 1), false));
		}
		mRecyclerView.setAdapter(mRecyclerAdapter);
		mImageFolderAdapter.refreshData(mImageFolders);
	}

	@Override
	public void onImageSelected(int position, ImageItem item, boolean isAdd) {
		// Updates the preview strip and OK button first, then the video lock, then repaints the
		// one grid cell whose path matches the changed item.
		checkSelectImages();
		mPreviewRecyclerAdapter.refreshData(imagePicker.getSelectedImages());

		checkImageIsSelect();

		int cur_index = imagePicker.isShowCamera() ? 1 : 0;    //由于左上角加了拍照图标，所以需要特殊处理
		// Skips the camera cell if shown and stops at the first cell whose path equals the item's.
		for (int i = cur_index; i < mRecyclerAdapter.getItemCount(); i++) {
			if (mRecyclerAdapter.getItem(i).path != null && mRecyclerAdapter.getItem(i).path.equals(item.path)) {
				mRecyclerAdapter.notifyItemChanged(i);
				break;
			}
		}
	}
	/**
	 * Unless isSelectVideo is set, tells the grid adapter videos are selectable only while no
	 * image is selected.
	 */
	public void checkImageIsSelect() {
		if (!isSelectVideo) {
			if (imagePicker.getSelectedImages().size() > 0) {
				mRecyclerAdapter.setVideoIsCanSelect(false);
			} else {
				mRecyclerAdapter.setVideoIsCanSelect(true);
			}
		}
	}

	public void checkSelectImages(){
		if (imagePicker.getSelectImageCount() > 0) {
			// Animates only on a change of state, such as going from 0 to 1 selected, not from 1
			// to 2.
			if(!isPreviewRecyclerVisibility) {
				// Slides the strip up by its own height, e.g. a 120 px strip moves from 0 to -120
				// over 400 ms, and stops the host's pager from taking touches.
				ObjectAnimator anim = ObjectAnimator.ofFloat(layout_preview, "translationY", 0, -layout_preview.getHeight());
				anim.setDuration(400);
				anim.start();
				((imageActivity)getActivity()).setViewPagerNotTouch();
			}
			setBtnOkText(null);
			isPreviewRecyclerVisibility = true;
		}else {
			if(isPreviewRecyclerVisibility) {
				// Slides the strip back down to 0 and lets the host's pager take touches again.
				ObjectAnimator anim = ObjectAnimator.ofFloat(layout_preview, "translationY", -layout_preview.getHeight(), 0);
				anim.setDuration(400);
				anim.start();
				((imageActivity)getActivity()).setViewPagerOnTouch();
			}
			setBtnOkText(null);
			isPreviewRecyclerVisibility = false;
		}
	}


	/**
	 * Null means the default text from ip_select_complete with count and limit, e.g. 2 of 9, and
	 * the button is enabled only when at least one item is selected.
	 */
	public void setBtnOkText(String buttStr){
		if (buttStr!=null){
			mBtnOk.setText(buttStr);
		}else{
			mBtnOk.setText(getString(R.string.ip_select_complete, imagePicker.getSelectImageCount(), imagePicker.getSelectLimit()));
			if (imagePicker.getSelectImageCount() > 0) {
				mBtnOk.setEnabled(true);
			} else {
				mBtnOk.setEnabled(false);
			}
		}
	}
	@Override
	public void onPreviewImageItemClick(View view, ImageItem imageItem, int position) {
		if (view.getId() == R.id.cb_check) {
			// Removes the item straight from the singleton's selected list, then refreshes the
			// same views onImageSelected refreshes and repaints its grid cell.
			imagePicker.getSelectedImages().remove(imageItem);
			checkImageIsSelect();
			checkSelectImages();
			mPreviewRecyclerAdapter.refreshData(imagePicker.getSelectedImages());
			
			int cur_index = imagePicker.isShowCamera() ? 1 : 0;    //由于左上角加了拍照图标，所以需要特殊处理
			for (int i = cur_index; i < mRecyclerAdapter.getItemCount(); i++) {
				if (mRecyclerAdapter.getItem(i).path != null && mRecyclerAdapter.getItem(i).path.equals(imageItem.path)) {
					mRecyclerAdapter.notifyItemChanged(i);
					break;
				}
			}
		}
	}

}
