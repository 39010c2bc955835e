package com.brareno.member.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.member.fragment.PPMediaFragment;
import com.brareno.member.model.MediaType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 미디어 유틸
 */
public class PPMediaUtil {
  private static PPLogger logger = PPLoggerFactory.getLogger(PPMediaUtil.class);

  /**
   * 이미지파일을 사각형으로 변환(리사이즈 + 크롭) 하고 png로 임시파일 생성.
   *
   * @param context Context
   * @param srcFile 원본파일
   * @param pxSize  만들어질 픽셀 크기 (w x w)
   * @return 변환된 File. 오류 발생시 원본파일 반환
   */
  public static File resizeWithCenterCropBitmapFile(final Context context, File srcFile, final int pxSize) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decodes at a quarter of the width and height to limit memory. The resize below works on
      // this smaller bitmap.
      options.inSampleSize = 4;
      Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
      if (bitmap == null) {
        return srcFile;
      }

      // rotate
      ExifInterface exif = new ExifInterface(srcFile.getAbsolutePath());
      // Rotation is applied before the size is measured, so width and height follow the upright
      // image.
      Bitmap temp = rotate(bitmap, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));

      // bitmap resize
      int targetWidth;
      int targetHeight;
      // The shorter side is scaled to pxSize, keeping the aspect ratio; e.g. 800x600 with pxSize
      // 300 becomes 400x300. Images already smaller than pxSize are not enlarged.
      if (temp.getWidth() > temp.getHeight()) {
        if (pxSize < temp.getHeight()) {
          targetWidth = (int) (temp.getWidth() * ((float) pxSize / temp.getHeight()));
          targetHeight = pxSize;
        } else {
          targetWidth = temp.getWidth();
          targetHeight = temp.getHeight();
        }
      } else {
        if (pxSize < temp.getWidth()) {
          targetWidth = pxSize;
          targetHeight = (int) (temp.getHeight() * ((float) pxSize / temp.getWidth()));
        } else {
          targetWidth = temp.getWidth();
          targetHeight = temp.getHeight();
        }
      }
      Bitmap resized = Bitmap.createScaledBitmap(temp, targetWidth, targetHeight, true);

      // bitmap center
      Bitmap centerCropBitmap = centerCropBitmap(resized, pxSize, pxSize);
      if (centerCropBitmap != null) {
        // createScaledBitmap may return the same object when the size is unchanged; temp is
        // recycled here only once cropping has produced a new bitmap.
        temp.recycle();
        temp = null;

        resized.recycle();
        resized = null;
        resized = centerCropBitmap;
      }

      // make tmp file
      File tmpFile = createBitmapToPngFile(context, resized);

      resized.recycle();
      resized = null;

      return tmpFile != null ? tmpFile : srcFile;
    } catch (Exception e) {
      logger.e(e);
    }

    return srcFile;
  }

  /**
   * Uri 로부터 File을 조회한다. data(_data) column이 있는 media file로부터 사용.
   *
   * @param context Context
   * @param mediaUri Uri
   * @return File. null 이면 _data가 없는 uri
   */
  public static File getMediaFileFromUri(final Context context, final Uri mediaUri) {
    if (mediaUri == null) {
      return null;
    }

    String projectionField[] = {MediaStore.MediaColumns.DATA};
    Cursor mediaCursor = context.getContentResolver().query(mediaUri, projectionField, null, null, null);
    if (mediaCursor == null) {
      return null;
    }

    try {
      // Only the first row is used; an empty path means the uri has no backing file.
      while (mediaCursor.moveToNext()) {
        String filePath = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        if (TextUtils.isEmpty(filePath)) {
          return null;
        }

        return new File(filePath);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      mediaCursor.close();
    }

    return null;
  }

  /**
   * bitmap을 png 임시 파일로 생성
   *
   * @param context Context
   * @param bitmap  Bitmap
   * @return png 파일
   */
  private static File createBitmapToPngFile(final Context context, final Bitmap bitmap) {
    File tmpFile = null;

    BufferedOutputStream bos = null;
    try {
      tmpFile = PPFileUtil.createTempFile(context, "png");

      bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
      bos.flush();

    } catch (Exception e) {
      logger.e(e);
      tmpFile = null;
    } finally {
      PPStreamUtil.closeQuietly(bos);
    }

    return tmpFile;
  }

  /**
   * bitmap의 중앙을 잘라 반환.
   *
   * @param bitmap       Bitmap
   * @param outWidthPx   원하는 sacle width
   * @param outHeightPx  원하는 scale height
   * @return 잘려진 이미지
   */
  private static Bitmap centerCropBitmap(final Bitmap bitmap, final int outWidthPx, final int outHeightPx) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    int startX = 0;
    int startY = 0;

    if (width > outWidthPx) {
      // Offsets centre the crop; e.g. width 400 and outWidthPx 300 gives startX 50.
      startX = (width - outWidthPx) / 2;
    }
    if (height > outHeightPx) {
      startY = (height - outHeightPx) / 2;
    }

    if (startX != 0 || startY != 0) {
      // Each side is limited to the bitmap's own size, so a side shorter than the target stays at
      // its length.
      return Bitmap.createBitmap(bitmap, startX, startY, Math.min(outWidthPx, width), Math.min(outHeightPx, height));
    }

    return null;
  }

  /**
   * bitmap을 degrees 만큼 회전 시킨 이미지를 반환
   *
   * @param src      회전시키고자 하는 이미지
   * @param degrees  회전시킬 각도
   * @return 회전된 이미지
   */
  private static Bitmap rotate(final Bitmap src, final int degrees) {
    if (degrees == 0 || src == null) {
      return src;
    }

    Matrix matrix = new Matrix();
    matrix.setRotate(degrees, src.getWidth() / (float) 2, src.getHeight() / (float) 2);

    try {
      Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
      // The source is recycled only when a new bitmap was made. When memory runs out, the
      // unrotated source is returned.
      if (src != rotated) {
        src.recycle();
        return rotated;
      }
    } catch (OutOfMemoryError oe) {
      // consume oe
    }

    return src;
  }

  /**
   * 미디어 선택창 열기
   *
   * @param act        Activity
   * @param mediaType  MediaType - 앨범, 카메라 중 선택
   * @param callback   미디어 정보(File)를 얻기 위한 callback
   */
  public static void openMediaChooser(final Activity act, final MediaType mediaType, final PPCallback<Object> callback) {
    logger.d("openMediaChooser mediaType : " + mediaType);

    Intent intent = new Intent(act, PPActivity.class);
    intent.putExtra("content", PPMediaFragment.class.getName());
    intent.putExtra("bundle", new PPArguBundle().putSerializable("mediaType", mediaType).getBundle());

    // The registered request code links the activity result back to this callback.
    int requestCode = PPCallbackManager.registerCallback(callback);
    act.startActivityForResult(intent, requestCode);
  }

  /**
   * exif orientation을 degrees로 변환.
   *
   * @param orientation orientation
   * @return degrees
   */
  public static int exifOrientationToDegrees(int orientation) {
    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }

    // Flipped or transposed orientations and unknown values map to 0, meaning no rotation.
    return 0;
  }
}
