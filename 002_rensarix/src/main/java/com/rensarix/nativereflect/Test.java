/*
 * Parses a fixed JSON string with Gson into a map from integer key to a list of key records,
 * rescales the physical rectangle of every record, and prints the result as JSON. main drives the
 * whole flow: fromConfig turns the text into Bean objects, the loop rewrites each MPhyRect edge in
 * place, and the same objects are gathered into a second map before serialisation. The nested
 * classes only mirror the JSON shape. Gson fills their public fields directly, so the setters take
 * no part in this run.
 */
package com.rensarix.nativereflect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Test {
    /**
     * Vertical edges (top and bottom) are multiplied by PHY_TOTAL_HEIGHT / PHY_TOTAL_HEIGHT_1,
     * about 0.8858; for example the first record's bottom of 2.621352 becomes about 2.3220.
     */
    private static final double PHY_TOTAL_HEIGHT = 6.3488126;
    private static final double PHY_TOTAL_HEIGHT_1 = 7.1672406;
    /**
     * Horizontal edges (left and right) are multiplied by PHY_TOTLA_WIDTH / PHY_TOTLA_WIDTH_1,
     * about 0.6014; for example the first record's left of 28.026264 becomes about 16.855.
     */
    private static final double PHY_TOTLA_WIDTH = 20.143885;
    private static final double PHY_TOTLA_WIDTH_1 = 33.494106;

    public static void main(String[] args) {


        // Holds one top-level key, "7", whose list has nine records with keyIndex 0 to 8. Gson
        // turns the string key into the Integer 7 because of the declared key type. Names such as
        // actioncontinuedTime and clickwithpress have no matching field in HsKeyData, so they are
        // dropped on parsing and are absent from the printed output.
        String information = "{\"7\":[{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":2.621352,\"left\":28.026264,\"right\":5.4678416,\"top\":4.545889},\"mappingPoint\":{\"x\":505.0,\"y\":2033.0},\"multClickDegree\":10,\"point\":{\"x\":395.0,\"y\":1958.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":150,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.7453558,\"left\":24.934502,\"right\":8.559606,\"top\":5.4218845},\"mappingPoint\":{\"x\":373.0,\"y\":1817.0},\"multClickDegree\":10,\"point\":{\"x\":263.0,\"y\":1742.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":1500,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.5176341,\"left\":23.488815,\"right\":10.005291,\"top\":6.6496067},\"mappingPoint\":{\"x\":188.0,\"y\":1716.0},\"multClickDegree\":10,\"point\":{\"x\":78.0,\"y\":1641.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":100,\"keyIndex\":3,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.5109977,\"left\":23.288424,\"right\":10.205683,\"top\":6.656243},\"mappingPoint\":{\"x\":187.0,\"y\":1702.0},\"multClickDegree\":10,\"point\":{\"x\":77.0,\"y\":1627.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":50,\"keyIndex\":4,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.6039064,\"left\":27.754305,\"right\":5.7398024,\"top\":6.563334},\"mappingPoint\":{\"x\":201.0,\"y\":2014.0},\"multClickDegree\":10,\"point\":{\"x\":91.0,\"y\":1939.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":100,\"keyIndex\":5,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.6437244,\"left\":27.840187,\"right\":5.6539197,\"top\":6.523516},\"mappingPoint\":{\"x\":207.0,\"y\":2020.0},\"multClickDegree\":10,\"point\":{\"x\":97.0,\"y\":1945.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":100,\"keyIndex\":6,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.43799803,\"left\":23.274109,\"right\":10.219996,\"top\":6.729243},\"mappingPoint\":{\"x\":176.0,\"y\":1701.0},\"multClickDegree\":10,\"point\":{\"x\":66.0,\"y\":1626.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":100,\"keyIndex\":7,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.42472535,\"left\":23.531757,\"right\":9.96235,\"top\":6.7425156},\"mappingPoint\":{\"x\":174.0,\"y\":1719.0},\"multClickDegree\":10,\"point\":{\"x\":64.0,\"y\":1644.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":350,\"keyIndex\":8,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.63045174,\"left\":27.553913,\"right\":5.940194,\"top\":6.536789},\"mappingPoint\":{\"x\":205.0,\"y\":2000.0},\"multClickDegree\":10,\"point\":{\"x\":95.0,\"y\":1925.0},\"pressGunDegree\":0}}]}";
        HashMap<Integer, List<Bean>> map = fromConfig(information);
        HashMap<Integer, List<Bean>> scaledMap = new HashMap<>();
        // Each list is rebuilt in its original order, so keyIndex order survives into scaledMap.
        for (Integer key : map.keySet()) {
            List<Bean> beans = map.get(key);
            List<Bean> beanList = new ArrayList<>();
            for (int i = 0; i < beans.size(); i++) {
                // The parsed Bean is modified in place, so map and scaledMap end up holding the
                // same objects.
                Bean bean = beans.get(i);
                // The product is computed in double and then narrowed back to float, so each edge
                // keeps only float precision. Running this loop again on the same objects would
                // scale them a second time.
                bean.hsKeyData.mPhyRect.bottom = (float) (bean.hsKeyData.mPhyRect.bottom * PHY_TOTAL_HEIGHT / PHY_TOTAL_HEIGHT_1);
                bean.hsKeyData.mPhyRect.top = (float) (bean.hsKeyData.mPhyRect.top * PHY_TOTAL_HEIGHT / PHY_TOTAL_HEIGHT_1);
                bean.hsKeyData.mPhyRect.left = (float) (bean.hsKeyData.mPhyRect.left * PHY_TOTLA_WIDTH / PHY_TOTLA_WIDTH_1);
                bean.hsKeyData.mPhyRect.right = (float) (bean.hsKeyData.mPhyRect.right * PHY_TOTLA_WIDTH / PHY_TOTLA_WIDTH_1);
                beanList.add(bean);

            }
            scaledMap.put(key, beanList);
        }
        // Gson writes the Integer keys back out as JSON string names, so the printed text keeps
        // the nesting of the input, with the rescaled rectangles.
        String mapStr = new Gson().toJson(scaledMap);
        System.out.print(mapStr + "\n");
    }

    /**
     * When Gson throws on malformed text, the stack trace is printed and null is returned, so a
     * caller must check the result before use. The anonymous TypeToken subclass keeps the full
     * generic type at runtime; a plain HashMap.class would yield untyped maps instead of Bean
     * objects.
     */
    public static HashMap<Integer, List<Bean>> fromConfig(String config) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(config, new TypeToken<HashMap<Integer, List<Bean>>>() {
            }.getType());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    /**
     * Matches the hsKeyData wrapper around each list entry. The default instance is replaced
     * whenever the JSON carries that name.
     */
    static class Bean {
        public HsKeyData hsKeyData = new HsKeyData();
    }


    /**
     * Mirrors one hsKeyData object. Gson matches JSON names to these field names exactly,
     * including isPressGun and mPhyRect. Nested objects start as fresh instances, so a record
     * lacking mappingPoint, point or mPhyRect still has non-null parts with zero coordinates.
     */
    static class HsKeyData {
        public int multClickDegree;

        public MappingPoint mappingPoint = new MappingPoint();
        public Point point = new Point();

        public int pressGunDegree;

        public boolean isPressGun;

        public int keyCode;

        public int keyDelayTime;

        public int keyIndex;

        public int keyPointId;

        public int keyType;

        /**
         * This is the only part of a record that main changes; the other fields pass through as
         * parsed.
         */
        public MPhyRect mPhyRect = new MPhyRect();

        public void setmPhyRect(MPhyRect mPhyRect) {
            this.mPhyRect = mPhyRect;
        }

        public void setMultClickDegree(int multClickDegree) {
            this.multClickDegree = multClickDegree;
        }

        public void setMappingPoint(MappingPoint mappingPoint) {
            this.mappingPoint = mappingPoint;
        }

        public void setPoint(Point point) {
            this.point = point;
        }

        public void setPressGunDegree(int pressGunDegree) {
            this.pressGunDegree = pressGunDegree;
        }

        public void setPressGun(boolean pressGun) {
            isPressGun = pressGun;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }

        public void setKeyDelayTime(int keyDelayTime) {
            this.keyDelayTime = keyDelayTime;
        }

        public void setKeyIndex(int keyIndex) {
            this.keyIndex = keyIndex;
        }

        public void setKeyPointId(int keyPointId) {
            this.keyPointId = keyPointId;
        }

        public void setKeyType(int keyType) {
            this.keyType = keyType;
        }

    }

    /**
     * Shares its shape with MappingPoint. Both hold float coordinates, so JSON values such as
     * 395.0 parse directly.
     */
    static class Point {
        public float x;
        public float y;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    static class MappingPoint {
        public float x;
        public float y;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * In the sample data left exceeds right and top exceeds bottom. Scaling by a positive ratio
     * keeps that relation, and nothing here checks or reorders the edges.
     */
    static class MPhyRect {
        public float bottom;
        public float left;
        public float right;
        public float top;

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setTop(float top) {
            this.top = top;
        }
    }
}
