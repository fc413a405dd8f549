import android.view.MotionEvent;

class Utils {
    static int makeAction(int mainAction, int count, int index) {
        if (count > 1) {
            if (mainAction == MotionEvent.ACTION_DOWN) {
                mainAction = (index << 8) | MotionEvent.ACTION_POINTER_DOWN;
            } else if (mainAction == MotionEvent.ACTION_UP) {
                mainAction = (index << 8) | MotionEvent.ACTION_POINTER_UP;
            }
        }
        return mainAction;
    }

    public static int getPointIndex(MotionPoint[] motionPoints, MotionPoint point) {
        int index = 0;
        if (point == null) return 0;
        for (int i = 0; i < motionPoints.length; i++) {
            if (motionPoints[i] != null) {
                if (motionPoints[i].id == point.id) break;
                index++;
            }
        }
        return index;
    }
}
