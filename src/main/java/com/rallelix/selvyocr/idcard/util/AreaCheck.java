/*
 * Decides whether two polygons, each given as flat x, y int pairs, overlap closely enough. check
 * builds the overlap region from points gathered by getIntersectionPoints: edge crossings from
 * calc_intersection, plus each polygon's vertices that isInPolygon places inside the other.
 * VectorComparator orders these points by angle around their mean. The shoelace area of that
 * region is then compared with the area of each input, and both ratios must exceed 0.85.
 */
package com.rallelix.selvyocr.idcard.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AreaCheck {
    private static final String TAG = "AREA_CHECK";

    /**
     * Shoelace formula pairing each vertex with the previous one, starting from the last; e.g.
     * (0,0),(2,0),(2,2),(0,2) sums to -8, is halved to -4 and is returned as 4. The halving
     * truncates, and abs makes the vertex order irrelevant.
     */
    private static int calcPolygonArea(int[] vertices) {
        int total = 0;

        for (int i = vertices.length / 2 - 1, j = 0; j < vertices.length / 2; i = j, j++) {
            int A_x = vertices[i * 2], A_y = vertices[i * 2 + 1];
            int B_x = vertices[j * 2], B_y = vertices[j * 2 + 1];
            total += (A_x + B_x) * (A_y - B_y);
        }

        total /= 2;

        return Math.abs(total);
    }

    /**
     * Same computation as the array overload, for an ordered Point list.
     */
    private static int calcPolygonArea(ArrayList<Point> vertices) {
        int total = 0;

        for (int i = vertices.size() - 1, j = 0; j < vertices.size(); i = j, j++) {
            int A_x = vertices.get(i).x;
            int A_y = vertices.get(i).y;
            int B_x = vertices.get(j).x;
            int B_y = vertices.get(j).y;
            total += (A_x + B_x) * (A_y - B_y);
        }

        total /= 2;

        return Math.abs(total);
    }

    /**
     * Tests only whether the point lies in the segment's inclusive bounding box; callers pass a
     * point computed on the segment's line, so this decides whether it falls within the segment.
     */
    private static boolean checkInLine(int px, int py, int Ax, int Ay, int Bx, int By) {
        int minx = Math.min(Ax, Bx);
        int maxx = Math.max(Ax, Bx);
        int miny = Math.min(Ay, By);
        int maxy = Math.max(Ay, By);

        if (minx <= px && px <= maxx && miny <= py &&  py <= maxy) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Solves both segments as parametric lines; e.g. (0,0)-(4,4) and (0,4)-(4,0) give denom -32,
     * nume_a -16, ua 0.5 and the point (2,2). The point is truncated to ints and kept only if it
     * lies within both segments' bounding boxes.
     */
    private static int[] calc_intersection(int s1_x, int s1_y, int e1_x, int e1_y, int s2_x, int s2_y, int e2_x, int e2_y) {
        double intersection_epsilon = 1.0e-30;
        double denom = (e2_y - s2_y) * (e1_x - s1_x) - (e2_x - s2_x) * (e1_y - s1_y);
        double nume_a = (e2_x - s2_x) * (s1_y - s2_y) - (e2_y - s2_y) * (s1_x - s2_x);

        // The coordinates are ints, so denom is a whole number and this test rejects only parallel
        // or collinear segments; overlapping collinear edges return no crossing.
        if (Math.abs(denom) < intersection_epsilon) {
            return null;
        }

        int[] result = new int[2];

        float ua = (float) nume_a / (float) denom;

        result[0] = (int)(s1_x + ua * (e1_x - s1_x));
        result[1] = (int)(s1_y + ua * (e1_y - s1_y));

        if (checkInLine(result[0], result[1], s1_x, s1_y, e1_x, e1_y) && checkInLine(result[0], result[1], s2_x, s2_y, e2_x, e2_y)) {
            return result;
        }

        return null;
    }

    /**
     * Even-odd test that counts distinct crossings between the horizontal segment from (-1000, y)
     * to the test point and each polygon edge; an odd count means inside.
     */
    private static boolean isInPolygon(int x, int y, int[] polygonPoint) {
        Point A = new Point(-1000, y);
        Point B = new Point(x, y);
        ArrayList<Point> intersectionPoints = new ArrayList<Point>();

        for (int i = 0; i < polygonPoint.length / 2; i++) {
            int[] Intersection;

            if (x == polygonPoint[i * 2] && y == polygonPoint[i * 2 + 1]) {
                // test point is a vertex
                Intersection = new int[] { x, y };
            } else if (polygonPoint[((i + 1) * 2) % polygonPoint.length] == x && polygonPoint[((i + 1) * 2) % polygonPoint.length + 1] == y) {
                // next polygon vertex == test point
                Intersection = new int[] { x, y };
            } else {
                // The side the polygon comes from is that of the last vertex before i off the ray.
                int prev = i;
                // Walks backwards past vertices lying on the ray, stopping back at i if all other
                // vertices are on it.
                do {
                    prev = (prev - 1 + polygonPoint.length / 2) % (polygonPoint.length / 2);
                } while (polygonPoint[prev * 2 + 1] == y && prev != i);
                int prevY = polygonPoint[prev * 2 + 1];
                int curY = polygonPoint[i * 2 + 1];
                int nextY = polygonPoint[((i + 1) * 2) % polygonPoint.length + 1];

                // A vertex on the ray is counted once, from the edge starting there, and only if the
                // polygon passes through the ray at that vertex.
                if (nextY == y || (curY == y && (prevY > y) == (nextY > y))) {
                    continue;
                }

                Intersection = calc_intersection(A.x, A.y, B.x, B.y, polygonPoint[i * 2], polygonPoint[i * 2 + 1], polygonPoint[((i + 1) * 2) % polygonPoint.length], polygonPoint[((i + 1) * 2) % polygonPoint.length + 1]);

                // An intersection at the test point itself is ignored.
                if (Intersection != null && Intersection[0] == x && Intersection[1] == y) {
                    continue;
                }
            }

            if (Intersection != null) {
                Point iPoint = new Point(Intersection[0], Intersection[1]);

                // Skip points already found (shared by two neighbouring edges)
                boolean isExist = false;
                for (Point item : intersectionPoints) {
                    if (iPoint.equals(item)) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    intersectionPoints.add(iPoint);
                }
            }
        }

        return intersectionPoints.size() % 2 != 0;
    }

    private static ArrayList<Point> getIntersectionPoints(int[] array1, int[] array2) {
        ArrayList<Point> pointList = new ArrayList<Point>();
        // The center becomes the integer mean of all collected points and is used only to order
        // them.
        Point center = new Point(0, 0);

        // 각변에 대한 교점 구하기
        for (int i = 0; i < array1.length / 2; i++) {
            for (int j = 0; j < array2.length / 2; j++) {

                // The modulo wraps the last vertex back to the first, so each polygon's closing
                // edge is tested too.
                int[] intersection = calc_intersection(array1[i * 2], array1[i * 2 + 1], array1[((i + 1) * 2) % array1.length], array1[((i + 1) * 2) % array1.length + 1], array2[j * 2], array2[j * 2 + 1], array2[((j + 1) * 2) % array2.length], array2[((j + 1) * 2) % array2.length + 1]);

                if (intersection != null) {
                    Point tmpPoint = new Point(intersection[0], intersection[1]);

                    pointList.add(tmpPoint);

                    center.x += tmpPoint.x;
                    center.y += tmpPoint.y;
                }
            }
        }

        // array1 에 대한 array2
        for (int i = 0; i < array1.length / 2; i++) {
            Point point = new Point(array1[i * 2], array1[i * 2 + 1]);

            if (isInPolygon(point.x, point.y, array2)) {
                pointList.add(point);
                center.x += point.x;
                center.y += point.y;
            }
        }

        // array2 에 대한 array1
        for (int i = 0; i < array2.length / 2; i++) {
            Point point = new Point(array2[i * 2], array2[i * 2 + 1]);

            if (isInPolygon(point.x, point.y, array1)) {
                pointList.add(point);
                center.x += point.x;
                center.y += point.y;
            }
        }

        if (pointList.size() > 0) {
            center.x /= pointList.size();
            center.y /= pointList.size();
        }

        // Sort
        Collections.sort(pointList, new VectorComparator(center));

        return pointList;
    }

    /**
     * Both arrays need at least eight values, since the failure log reads indices 0 to 7.
     */
    public static boolean check(int[] standardPoint, int[] curPoint) {
        if (standardPoint == null || curPoint == null) {
            RalleLixLog.e(TAG, "Point info is null");
            return false;
        }

        float threshold = 0.85f;

        ArrayList<Point> pointList = getIntersectionPoints(standardPoint, curPoint);

        // Fewer than four overlap points returns false without computing any areas.
        if (pointList == null || pointList.size() <= 3) {
            return false;
        }

        int intersection = calcPolygonArea(pointList);
        RalleLixLog.d(TAG, String.format("IntersectionSize : %d", intersection));

        int standardSize = calcPolygonArea(standardPoint);
        int currentSize = calcPolygonArea(curPoint);
        float intersection_1 = (float)intersection / standardSize; // 이전 이미지와 일치율
        float intersection_2 = (float)intersection / currentSize; // 현재 이미지와 일치율

        RalleLixLog.d(TAG, "Intersection 1 : " + intersection_1 + ", 2 : " + intersection_2);

        boolean result = false;

        // E.g. with a standard area of 10000, a current area of 9000 and an overlap of 8800, the
        // ratios are 0.88 and about 0.98, giving true; an overlap of 8000 gives 0.80 and false.
        if (intersection_1 > threshold && intersection_2 > threshold) {
            result = true;
        }

        if (!result) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Old : ");

            StringBuilder nextBuilder = new StringBuilder(" Cur : ");
            for (int i = 0; i < 8; i++) {
                stringBuilder.append(standardPoint[i]).append(", ");
                nextBuilder.append(curPoint[i]).append(", ");
            }

            RalleLixLog.d(TAG, stringBuilder.toString() + nextBuilder.toString());
        }
        return result;
    }

    /**
     * Orders points by descending atan2 angle around the center, from pi down toward -pi; equal
     * angles compare as 0 and keep their order, since Collections.sort is stable.
     */
    private static class VectorComparator implements Comparator<Point> {
        private Point center;

        private VectorComparator(Point center) {
            this.center = center;
        }

        @Override
        public int compare(Point left, Point right) {
            double left_degrees = Math.atan2(left.y - center.y, left.x - center.x);
            double right_degrees = Math.atan2(right.y - center.y, right.x - center.x);

            if (left_degrees < right_degrees) {
                return 1;
            } else if (right_degrees < left_degrees) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
