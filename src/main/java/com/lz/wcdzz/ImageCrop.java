package com.lz.wcdzz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * The head icon's photo: openPhoto picks one from the gallery; its result (through
 * wcdzz.onActivityResult) is cropped to its centre square, scaled to ICON_SIZE and saved as
 * path/name, where uploadHeadIcon takes it. Lua's onOpenPhoto is told OpenSuccess or OpenFailed.
 */
public class ImageCrop {
	/**
	 * This request code routes the picker's result back here. It must not clash with other request
	 * codes the activity handles.
	 */
	public static final int REQUEST_PICK = 10101;
	static final int ICON_SIZE = 200;
	private static ImageCrop instance;
	private String name;
	private String path;

	public static ImageCrop getInstance() {
		// One lazily made instance keeps name and path between openPhoto and the picker's result.
		if (instance == null) {
			instance = new ImageCrop();
		}
		return instance;
	}

	public void openPhoto(String name, String path) {
		this.name = name;
		this.path = path;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		wcdzz.mActivity.startActivityForResult(intent, REQUEST_PICK);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK) {
			return;
		}
		boolean saved = false;
		// A cancelled pick, or one with no data, skips straight to reporting OpenFailed.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try (InputStream in = wcdzz.mActivity.getContentResolver().openInputStream(data.getData())) {
				Bitmap photo = BitmapFactory.decodeStream(in);
				if (photo != null) {
					int side = Math.min(photo.getWidth(), photo.getHeight());
					// Centre crop: a 300x200 photo gives side 200 and an x offset of 50.
					Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
					File file = new File(path, name);
					// mkdirs returning false is ignored. A failed save then shows up as saved
					// being false.
					file.getParentFile().mkdirs();
					saved = ExcuseManagement.saveBitmapTofile(Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true), file.getPath());
					if (saved) {
						AlioosManager.getInstance().setHeadIconSavePath(file.getPath());
					}
				}
			} catch (Exception e) {
				Log.d("ImageCrop", "error");
				e.printStackTrace();
			}
		}
		// Lua is told on every result of this request, success or not.
		PublicUtil.doLuaFunction("onOpenPhoto", saved ? "OpenSuccess" : "OpenFailed");
	}
}
