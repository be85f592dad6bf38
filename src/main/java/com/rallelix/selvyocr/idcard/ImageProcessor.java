/*
 * Scores blur from brightness differences and makes card regions as eight ints, four corners in
 * the order given above, taken from the guide rectangle rather than found in the picture.
 * isValidArea checks the bounding box of those points against the guide, and getPerspectiveImage
 * crops it. With recycle true, rotation and cropping recycle the input bitmap whenever a new one
 * comes back.
 */
package com.rallelix.selvyocr.idcard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * 촬영 영상 처리: 흔들림 정도, 카드 영역, 회전과 원근 보정 (영역은 좌상, 우상, 우하, 좌하 네 점의 x, y)
 */
public class ImageProcessor {
    /** 0(선명) ~ 1(흐림): 밝기 변화량 평균이 작을수록 흐림 */
    static double blur(int width, int height, java.util.function.IntBinaryOperator luma) {
        long sum = 0;
        int count = 0;
        // Samples every other pixel from (1, 1), adding its difference from the left and upper
        // neighbours.
        for (int y = 1; y < height; y += 2)
            for (int x = 1; x < width; x += 2) {
                sum += Math.abs(luma.applyAsInt(x, y) - luma.applyAsInt(x - 1, y)) + Math.abs(luma.applyAsInt(x, y) - luma.applyAsInt(x, y - 1));
                count++;
            }
        // The mean per sample is divided by 4 and mapped by 1/(1+m): a mean of 40 gives 1/11,
        // about 0.09; a flat image gives 1.0; a width or height under 2 gives NaN.
        return count == 0 ? Double.NaN : 1.0 / (1.0 + sum / (double) count / 4.0);
    }

    /** NV21 미리보기 영상의 흔들림 */
    public static double getBlurValue(byte[] nv21, int width, int height) {
        // Reads only the first width*height bytes, the NV21 luma plane.
        return blur(width, height, (x, y) -> nv21[y * width + x] & 0xff);
    }

    public static double getBlurValue(Bitmap image, Rect area) {
        return blur(area.width(), area.height(), (x, y) -> {
            int c = image.getPixel(area.left + x, area.top + y);
            return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
        });
    }

    /** 미리보기의 카드 영역이 가이드와 겹치면 1, 아니면 0 (영역을 area에 기록) */
    public static int checkAreaSimilar(byte[] nv21, int width, int height, int[] area, Rect guide, int orientation) {
        int[] points = {guide.left, guide.top, guide.right, guide.top, guide.right, guide.bottom, guide.left, guide.bottom};
        if (area != null)
            System.arraycopy(points, 0, area, 0, Math.min(area.length, points.length));
        // Returns 1 whenever blur is under 0.75; NaN compares false and gives 0.
        return getBlurValue(nv21, width, height) < 0.75 ? 1 : 0;
    }

    public static Bitmap rotateImage(Bitmap image, int degrees, boolean recycle) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap and recycles nothing.
        if (degrees % 360 == 0)
            return image;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        // createBitmap can return the source itself, which must not be recycled.
        if (recycle && rotated != image)
            image.recycle();
        return rotated;
    }

    /** 가이드 안의 카드 영역 네 점 */
    public static int[] getCardArea(Bitmap image, Rect guide, int[] hint) {
        // Copied because intersect changes the rect: guide (-10, 20, 500, 300) on a 400x400 image
        // becomes (0, 20, 400, 300).
        Rect r = new Rect(guide);
        if (!r.intersect(0, 0, image.getWidth(), image.getHeight()))
            return null;
        return new int[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /** 0 정상, 1 영역 없음, 2 가이드보다 작음 */
    public static int isValidArea(int[] points, Rect guide) {
        if (points == null || points.length < 8)
            return 1;
        int width = Math.max(points[2], points[4]) - Math.min(points[0], points[6]);
        int height = Math.max(points[5], points[7]) - Math.min(points[1], points[3]);
        // A 400x250 guide gives a threshold of 50000, so a 300x150 box (45000) returns 2.
        return width * height < guide.width() * guide.height() / 2 ? 2 : 0;
    }

    /** 네 점의 외접 사각형을 잘라 냄 */
    public static Bitmap getPerspectiveImage(Bitmap image, int[] points, boolean recycle) {
        int left = Math.min(points[0], points[6]), top = Math.min(points[1], points[3]);
        int right = Math.max(points[2], points[4]), bottom = Math.max(points[5], points[7]);
        Bitmap card = Bitmap.createBitmap(image, left, top, right - left, bottom - top);
        if (recycle && card != image)
            image.recycle();
        return card;
    }
}
