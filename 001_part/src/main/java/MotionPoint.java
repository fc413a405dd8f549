import android.os.SystemClock;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class MotionPoint {
    public int id;
    public int action;
    public float x;
    public float y;
    public float press;
    public int pressure;
    public int touch_major;
    public int touch_minor;
    public int width_major;
    public int width_minor;
    public int rotation;
    public long downTime;
    public long eventTime;

    public MotionPoint(String pointStr, int screenRotation, int width, int height) {

    }

    public MotionPoint(DriverRawPoint rawPoint, int devWidth, int devHeight, int screenRotation, int width, int height, DriverMemReadService service, MotionPoint lastPoint) {

        try {
            id = rawPoint.id;
            if (rawPoint.id > 10) id = rawPoint.id - 5;
            action = rawPoint.action;
            x = rawPoint.x;
            y = rawPoint.y;
            press = rawPoint.press;
            pressure = rawPoint.pressure;
            touch_major = rawPoint.touch_major;
            touch_minor = rawPoint.touch_minor;
            width_major = rawPoint.width_major;
            width_minor = rawPoint.width_minor;

            rotation = screenRotation;

            if (action == MotionEvent.ACTION_DOWN) {
                action = MotionEvent.ACTION_DOWN;
                downTime = SystemClock.uptimeMillis();
                eventTime = downTime;
            } else if (action == MotionEvent.ACTION_UP) {
                action = MotionEvent.ACTION_MOVE;
            } else if (action == MotionEvent.ACTION_MOVE) {
                action = MotionEvent.ACTION_UP;
            } else if (action == MotionEvent.ACTION_CANCEL) {
            }


            x = x / 8;
            y = y / 8;
            if (width != devWidth || height != devHeight) {
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                String xScale = df.format((float) width / devWidth);
                x *= Float.valueOf(xScale);
                String yScale = df.format((float) height / devHeight);
                y *= Float.valueOf(yScale);
            }
            float tmp = x;
            switch (screenRotation) {
                case 0:
                    break;
                case 1:
                    x = y;
                    y = width - tmp;

                    if (press > 0) {

                        if (press < service.getLastPressEndDegree()) service.setLastPressEndDegree(0);
                        y = y + (press - service.getLastPressEndDegree()) / Consts.PressDegree;
                        press(width - tmp, width, service, lastPoint);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    x = height - y;
                    y = tmp;

                    if (press > 0) {

                        if (press < service.getLastPressEndDegree()) service.setLastPressEndDegree(0);
                        y = y + (press - service.getLastPressEndDegree()) / Consts.PressDegree;
                        press(tmp, width, service, lastPoint);
                    }
                    break;
            }
            log(devWidth, devHeight, screenRotation, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void press(float rawY, int width, DriverMemReadService service, MotionPoint lastPoint) {
        if (action == MotionEvent.ACTION_MOVE && y > width - 5) {
            if (lastPoint != null && lastPoint.action != MotionEvent.ACTION_UP) {
                action = MotionEvent.ACTION_UP;
            } else {
                service.setLastPressEndDegree(press);
                y = rawY;
                action = MotionEvent.ACTION_DOWN;
                downTime = SystemClock.uptimeMillis();
                eventTime = downTime;
            }
        }
    }

    public void pointEnd(int width, DriverMemReadService service) {

    }

    public MotionEvent.PointerProperties getProperties() {
        MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
        pointerProperties.id = id;
        pointerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return pointerProperties;
    }

    public MotionEvent.PointerCoords getCoords() {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_SIZE, 1.0f);
        coords.setAxisValue(MotionEvent.AXIS_ORIENTATION, rotation);
        coords.setAxisValue(MotionEvent.AXIS_PRESSURE, 1.0f);
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        if (width_major > 0) {
            coords.setAxisValue(MotionEvent.AXIS_TOOL_MAJOR, width_major);
            coords.setAxisValue(MotionEvent.AXIS_TOOL_MINOR, width_major);
        } else {
            coords.setAxisValue(MotionEvent.AXIS_TOOL_MAJOR, 10.0f);
            coords.setAxisValue(MotionEvent.AXIS_TOOL_MINOR, 10.0f);
        }
        if (touch_major > 0) {
            coords.setAxisValue(MotionEvent.AXIS_TOUCH_MAJOR, touch_major);
            coords.setAxisValue(MotionEvent.AXIS_TOUCH_MINOR, touch_major);
        } else {
            coords.setAxisValue(MotionEvent.AXIS_TOUCH_MAJOR, 10.0f);
            coords.setAxisValue(MotionEvent.AXIS_TOUCH_MINOR, 10.0f);
        }

        return coords;
    }

    public void log(int devWidth, int devHeight, int screenRotation, int width, int height) {

    }

    public void log(String tag) {

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                System.out.printf(tag + " point enent id=" + id + " action=DOWN" +
                        " x=" + x +
                        " y=" + y +
                        " press=" + press +
                        " pressure=" + pressure +
                        " touch_major=" + touch_major +
                        " touch_minor=" + touch_minor +
                        " width_major=" + width_major +
                        " width_minor=" + width_minor + "\n");
                break;
            case MotionEvent.ACTION_UP:
                System.out.printf(tag + " point enent id=" + id + " action=UP" +
                        " x=" + x +
                        " y=" + y +
                        " press=" + press +
                        " pressure=" + pressure +
                        " touch_major=" + touch_major +
                        " touch_minor=" + touch_minor +
                        " width_major=" + width_major +
                        " width_minor=" + width_minor + "\n");
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.printf(tag + " point enent id=" + id + " action=MOVE" +
                        " x=" + x +
                        " y=" + y +
                        " press=" + press +
                        " pressure=" + pressure +
                        " touch_major=" + touch_major +
                        " touch_minor=" + touch_minor +
                        " width_major=" + width_major +
                        " width_minor=" + width_minor + "\n");
                break;
        }
    }
}
