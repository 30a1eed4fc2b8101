/*
 * All the work happens in onCreate and no layout is set. It decodes the first selected image, cuts
 * the centred square, saves it as JPEG at quality 90 in the cache directory, makes it the only
 * selection, and returns it.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 单选需要裁剪时进入：把选中的图片裁成居中的正方形，存到缓存目录，
 * 以裁剪后的条目替换选中项并以 1004 返回。
 */
public class ImageCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker imagePicker = ImagePicker.getInstance();
        // At least one image must already be selected; it is decoded at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePicker.getSelectedImages().get(0).path);
        if (bitmap == null) {
            Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // For example, 4000x3000 gives side 3000, an x offset of 500 and a y offset of 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The time-based name keeps successive crops from overwriting each other.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        item.name = file.getName();
        item.size = file.length();
        item.addTime = System.currentTimeMillis();
        // Cleared first so the cropped item is the only selection left.
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, item, true);

        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
        setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
        finish();
    }
}
