/*
 * Static bitmap helpers for decoding, downsampling, rotating, scaling, rounding and saving images,
 * plus lookups that turn media and sdcard URIs into file paths. loadCompressedBitmap chains
 * several of them. It reads the EXIF rotation, decodes the bounds only, picks a target width, gets
 * a sample size from calculateInSampleSize, decodes the image and then rotates it. rotateBitmap
 * recycles its input whenever it returns a different bitmap, so callers must not touch the source
 * afterwards. Decoding and saving catch and print their errors instead of throwing: decoding
 * returns null, and saving returns the File even when the write failed.
 */
package com.pelmetro.app.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ImageUtils {

	static Bitmap cachedBitmap = null;

	/**
	 * 计算图片采样的比率参数
	 * 
	 * @param options
	 * @param reqSize
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqSize) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The requested height keeps the source aspect ratio. For a 4000x3000 image and reqSize
		// 1280 it is 1280*3000/4000 = 960, in integer math.
		final int reqHeight = reqSize * height / width;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqSize) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqSize);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	/**
	 * 图片圆角处理
	 * @param bitmap
	 * @param roundPx
	 * @return
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, float roundPx) {
		// The output has the source size and ARGB_8888, so the corners left outside the rounded
		// rect can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws the rounded-rect mask. Only its alpha matters, because SRC_IN below keeps the
		// bitmap's own colours.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, which cuts off the corners.
		// The input bitmap is left unrecycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 图片旋转
	 * 
	 * @param sourceBitmap
	 * @param degrees
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap sourceBitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);

		Bitmap bitmap = null;
		
		try{
			// Filtering is on for smoother rotation. An OutOfMemoryError is swallowed and leaves
			// bitmap null.
			bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
					true);
		}catch(OutOfMemoryError error){
			
		}
		

		// When rotation failed, the unrotated source is returned instead.
		if (bitmap == null) {
			bitmap = sourceBitmap;
		}

		// createBitmap can hand back the source itself, so the source is recycled only when a new
		// bitmap was made.
		if (sourceBitmap != bitmap) {
			sourceBitmap.recycle();
		}

		return bitmap;
	}

	/**
	 * 图片缩放
	 * 
	 * @param sourceBitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap sourceBitmap, int width, int height) {
		if (sourceBitmap != null) {
			int srcWidth = sourceBitmap.getWidth();
			int srcHeight = sourceBitmap.getHeight();
			// 计算缩放比例
			float scaleWidth = ((float) width) / srcWidth;
			float scaleHeight = ((float) height) / srcHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth,
					srcHeight, matrix, true);

			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * 加载图片文件
	 * 
	 * @param pathName
	 * @return
	 */
	public static Bitmap loadBitmap(String pathName) {
		// 加载所有图片，不缩放
		return ImageUtils.decodeBitmapFile(pathName, null);
	}

	/**
	 * 缩放加载图片
	 * 
	 * @param pathName
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap loadScaledBitmap(String pathName, int width,
			int height) {
		// Decodes at full size first. A failed load passes null on, and scaleBitmap then returns
		// null.
		return ImageUtils.scaleBitmap(ImageUtils.loadBitmap(pathName), width,
				height);
	}

	/**
	 * 加载文件为图片
	 * 
	 * @param pathName
	 * @param options
	 * @return
	 */
	public static Bitmap decodeBitmapFile(String pathName,
			BitmapFactory.Options options) {
		Bitmap bitmap = null;
		FileInputStream input = null;
		try {
			File file = new File(pathName);
			input = new FileInputStream(file);
			// options may be null for a plain full decode. A missing file or an OutOfMemoryError
			// ends with a null return.
			bitmap = BitmapFactory.decodeStream(input, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on every path. Close errors are ignored.
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * 保存图片文件
	 * 
	 * @param bitmap
	 * @param pathName
	 * @return
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String pathName) {
		File file = new File(pathName);
		int quality = 100;

		// 先压缩
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		int size = byteOut.toByteArray().length / 1024;
		if (size > 500) {
			quality = 80;
		} else if (size > 300) {
			quality = 90;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteOut);

		size = byteOut.toByteArray().length / 1024;
		// Re-encodes, lowering the quality by 10 each pass, until the JPEG is at most 500 KB,
		// measured with integer division by 1024. For example, 100 gives 620 KB, 90 gives 540 KB,
		// and 80 gives 480 KB, where it stops.
		while (size > 500) {
			byteOut.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality -= 10, byteOut);
			size = byteOut.toByteArray().length / 1024;
		}

		FileOutputStream fout = null;
		try {
			// Overwrites any existing file with the whole buffer. On failure the error is printed
			// and the File is still returned.
			fout = new FileOutputStream(file);
			byte[] bytes = byteOut.toByteArray();
			fout.write(bytes);
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
			}
		}

		return file;
	}

	public static String getTimeStamp() {
		// The pattern uses hyphens and underscores instead of colons and spaces, and SS prints the
		// milliseconds with at least two digits.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss_SS");
		return dateFormat.format(new Timestamp(System.currentTimeMillis()));
	}
	
	/**
	 * 获取媒体文件路径
	 * @param context
	 * @param srcUri
	 * @return
	 */
	public static String getMediaFilePath(Activity context, Uri srcUri) {
		String filePath = "";
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to the activity's lifecycle. A null cursor or no rows
		// leaves the empty string as the result.
		Cursor cursor = context.managedQuery(srcUri, filePathColumn, null, null, null);
		if (cursor != null) {
			// Throws IllegalArgumentException if the provider's result has no DATA column.
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst() ) {
				filePath = cursor.getString(columnIndex);
			}
		}
		return filePath;
	}

	/**
	 * 解析sdcard文件路径
	 * @param uri
	 * @return
	 */
	public static String getSdcardPath(Uri uri) {
		String sdcardPath = null;
		// Percent-escapes are decoded before the prefix match, so spaces and other encoded
		// characters come through as plain text.
		String item = Uri.decode(uri.toString());
		String sdcardIdentifier = "file:///sdcard" + File.separator;
		String sdcardMntIdentifier = "file:///mnt/sdcard" + File.separator;
		
		if ( item.startsWith(sdcardIdentifier) ) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath() + File.separator + item.substring(sdcardIdentifier.length());
		} else if (item.startsWith(sdcardMntIdentifier)) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath() + File.separator + item.substring(sdcardMntIdentifier.length());
		}
		return sdcardPath;
	}

    //加载压缩过后的图片
    public static Bitmap loadCompressedBitmap(String path) {
        int reqSize = 1280;

        // The rotation is read from the file before decoding, because rotateBitmap applies it to
        // the decoded bitmap.
        int degrees = getExifRotation(path);
        // 加载图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        if(options.outWidth > 0) {
            int width = options.outWidth;
            int height = options.outHeight;

            // Only landscape images wider than 1280 get a 1280 target width. For example,
            // 3000x2000 gets 1280, while 1000x800 and a portrait 2000x3000 both get 800.
            if(width > height) {
                if(width > 1280) {
                    reqSize = 1280;
                } else reqSize = 800;
            } else reqSize = 800;
        } else reqSize = 800;

        // 计算采样比率
        options.inSampleSize = ImageUtils.calculateInSampleSize(options,
                reqSize);
        // Turns full decoding back on. options still carries inSampleSize into the second decode.
        options.inJustDecodeBounds = false;

        // 加载采样后的图片大小
        Bitmap sampledImage = BitmapFactory.decodeFile(path, options);

        // The sampled bitmap is replaced, and rotateBitmap recycles it if rotation made a new one.
        if(degrees > 0) {
            sampledImage = ImageUtils.rotateBitmap(sampledImage, degrees);
        }

        return sampledImage;
    }
    /**
     * android获取一张图片的拍摄方向
     *
     * @param filePath：图片绝对路径
     * @return degree :旋转的角度
     */
    public static int getExifRotation(String filePath) {
        // Stays 0 when the file has no readable EXIF data, and for orientations other than the
        // three rotations, including mirrored ones.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }
}
