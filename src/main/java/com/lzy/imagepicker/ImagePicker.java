/*
 * Process-wide singleton that holds the picker settings (image loader, camera, multi mode, crop,
 * limit) and the state of one picking session (folders, current folder index, selected items and
 * selection listeners). The adapters read the settings and the selected list from this instance.
 * addSelectedImageItem is the one method here that both changes the selection and notifies
 * listeners. clear() resets only the session state, so settings such as the limit and the image
 * loader carry over to the next session.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器的共享状态：图片加载器、选择方式、文件夹和已选中的条目。
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Created lazily on the first getInstance call.
     */
    private static ImagePicker mInstance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean multiMode = true;   //默认多选
    private boolean crop = true;        //单选时裁剪
    private int selectLimit = 9;
    private List<ImageFolder> mImageFolders;
    private int mCurrentImageFolderPosition = 0;
    private ArrayList<ImageItem> mSelectedImages = new ArrayList<>();
    private List<OnImageSelectedListener> mImageSelectedListeners = new ArrayList<>();

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setImageFolders(List<ImageFolder> imageFolders) {
        mImageFolders = imageFolders;
    }

    public void setCurrentImageFolderPosition(int position) {
        mCurrentImageFolderPosition = position;
    }

    public ArrayList<ImageItem> getCurrentImageFolderItems() {
        // Throws if no folders were set since clear(), or if the current position is outside the
        // list.
        return mImageFolders.get(mCurrentImageFolderPosition).images;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public int getSelectImageCount() {
        return mSelectedImages.size();
    }

    public boolean isSelect(ImageItem item) {
        // ImageItem does not override equals, so this matches the same instance only; a
        // deserialized copy of a selected item counts as unselected.
        return mSelectedImages.contains(item);
    }

    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    /**
     * 打开选择器时调用：清空监听、文件夹和已选中的条目。
     */
    public void clear() {
        // Settings such as imageLoader, selectLimit and multiMode are kept.
        mImageSelectedListeners.clear();
        mImageFolders = null;
        mSelectedImages.clear();
        mCurrentImageFolderPosition = 0;
    }

    /**
     * Neither duplicates nor the limit are checked here; ImageRecyclerAdapter checks the limit
     * before calling. The position is only passed on to the listeners.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            mSelectedImages.add(item);
        } else {
            mSelectedImages.remove(item);
        }
        for (OnImageSelectedListener l : mImageSelectedListeners) {
            l.onImageSelected(position, item, isAdd);
        }
    }

    public void addOnImageSelectedListener(OnImageSelectedListener l) {
        mImageSelectedListeners.add(l);
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }
}
