import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * 注入MotionEvent 事件
 */
class InjectMotionEvent implements MemReadCallback {
    private final int TOUCH_DEVICE_ID = 65535;
    private MotionPoint[] motionPoints = new MotionPoint[32];//缓存多点数据。
    private MotionEvent nowEvent = null;//是用来注入的MotionEvent事件。
    final int DEFAULT_META_STATE = 0;
    final float DEFAULT_PRECISION_X = 0;
    final float DEFAULT_PRECISION_Y = 0;
    final int DEFAULT_EDGE_FLAGS = 0;
    private PointIdVerify pointIdCreat = new PointIdVerify();

    private InputManager mInputManger;
    private Method mInjectInputEventMethod;


    public InjectMotionEvent() {
        Class<?> c = InputManager.class;
        Method m;
        try {
            m = c.getMethod("getInstance");
            mInputManger = (InputManager) m.invoke(c);
            mInjectInputEventMethod = c.getMethod("injectInputEvent", InputEvent.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());

        }
    }

    public boolean injectInputEvent(){
        boolean ret=false;
        try {
            ret = (Boolean) mInjectInputEventMethod.invoke(mInputManger, nowEvent, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 初始化MotionEvent事件
     */
    public void initMotionEvent(int action, MotionPoint motionPoint) {
        int newaction= Utils.makeAction(action,pointIdCreat.getPointCount(),Utils.getPointIndex(motionPoints,motionPoint));
        nowEvent = MotionEvent.obtain(motionPoint.downTime, motionPoint.eventTime,newaction
                , pointIdCreat.getPointCount(), getPointProperties(), getPointCoords(), DEFAULT_META_STATE, 0, DEFAULT_PRECISION_X
                , DEFAULT_PRECISION_Y, 0, DEFAULT_EDGE_FLAGS, InputDevice.SOURCE_TOUCHSCREEN, 2);
        nowEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);

    }

    private MotionEvent.PointerProperties[] getPointProperties() {
        MotionEvent.PointerProperties[] propertieArrays = new MotionEvent.PointerProperties[pointIdCreat.getPointCount()];
        for (int i = 0,j=0; i < motionPoints.length; i++) {
            if (motionPoints[i] != null) {
                propertieArrays[j] = motionPoints[i].getProperties();
                j++;
            }
        }
        return propertieArrays;
    }

    private MotionEvent.PointerCoords[] getPointCoords() {
        MotionEvent.PointerCoords[] coordArrays =  new MotionEvent.PointerCoords[pointIdCreat.getPointCount()];
        for (int i = 0,j=0; i < motionPoints.length; i++) {
            if (motionPoints[i] != null) {
               coordArrays[j] = motionPoints[i].getCoords();
               j++;
            }
        }
        return coordArrays;
    }


    @Override
    public MotionPoint getLastEvent(int id) {
        return motionPoints[id];
    }

    @Override
    public boolean receivePoint(MotionPoint point, boolean isend) {
        boolean result =false;
        boolean isPressEnd=false;
        int eventId;//事件ID
        if (point.id == -1) {
            return result;
        }
        eventId = point.id;
        if (motionPoints[eventId] != null) {//检测点击id是否一致
            if (motionPoints[eventId].id == eventId) {
                if(motionPoints[eventId].press>0){
                    //这里修正最后一帧按下的状态下，按压结束时按压值变为0，强制变为up值
                    if(point.press==0&&motionPoints[eventId].action!=MotionEvent.ACTION_UP) {
                        System.out.print("set press key up\n");
                        point.action = MotionEvent.ACTION_UP;
                        point.x = motionPoints[eventId].x;
                        point.y = motionPoints[eventId].y;
                        isPressEnd=true;
                        point.log("set press up finish ");
                    }
                }else {
                    if(motionPoints[eventId].action==MotionEvent.ACTION_DOWN
                            &&point.action==MotionEvent.ACTION_DOWN) {
                        point.action = MotionEvent.ACTION_MOVE;//当前是down状态，而上一次记录点是down，则修正成move
                    }
                    if(motionPoints[eventId].action==MotionEvent.ACTION_MOVE
                            &&point.action==MotionEvent.ACTION_DOWN) {
                        point.action = MotionEvent.ACTION_UP;//当前点位down，上一次点为move，则修正成up，沿用上一次的坐标
                        point.x = motionPoints[eventId].x;
                        point.y = motionPoints[eventId].y;
                    }
                    if(motionPoints[eventId].action==MotionEvent.ACTION_UP
                            &&point.action!=MotionEvent.ACTION_DOWN) {
                        point.action = MotionEvent.ACTION_DOWN;//当前点位不是down，上一次点为up，则修正成down
                        point.downTime = SystemClock.uptimeMillis();
                        point.eventTime = point.downTime;
                    }
                }
            }
        } else {//第一次进行down的操作。
            point.action = MotionEvent.ACTION_DOWN;//按下
            point.downTime = SystemClock.uptimeMillis();
            point.eventTime = point.downTime;
        }

        if ((point.action == MotionEvent.ACTION_UP||point.action==MotionEvent.ACTION_MOVE)
                &&motionPoints[eventId]==null ) {
            System.out.print("return point\n");
            return result;
        }


        long downTime=0;
        if(point.action!=MotionEvent.ACTION_DOWN){
            downTime=motionPoints[eventId].downTime;
        }
        motionPoints[eventId] = point;//把最新碰触的点位，存入队列中。为后续的点位做准备
        point.log("set point ");

        if(point.action!=MotionEvent.ACTION_DOWN){
            long nowTime=SystemClock.uptimeMillis();
            motionPoints[eventId].downTime=downTime;
            motionPoints[eventId].eventTime=nowTime;
        }



        if (point.action == MotionEvent.ACTION_DOWN) {
            pointIdCreat.addPointCount();
        }
        if (point.action == MotionEvent.ACTION_UP) {
            android.util.Log.v("injectaction","up");
        }

        initMotionEvent(point.action,point);
        result = injectInputEvent();

        if (point.action == MotionEvent.ACTION_UP) {
            if (motionPoints[eventId] != null) {
                motionPoints[eventId] = null;
            }
            pointIdCreat.reducePointCount();
        }


        return result;
    }

    @Override
    public void onAllup() {
        boolean isLeak=false;
        MotionPoint point=null;
        for (int i = 0; i < motionPoints.length; i++) {
            if (motionPoints[i] != null) {
                motionPoints[i].action=MotionEvent.ACTION_UP;
                point=motionPoints[i];
                isLeak=true;
            }
        }
        if(isLeak){
            initMotionEvent(MotionEvent.ACTION_UP,point);
            injectInputEvent();
        }



        initTouch();

        System.out.printf("----------------------------------------------------------------------"+isLeak+"\n");

    }

    public void initTouch(){
        for (int i = 0; i < motionPoints.length; i++) {
            motionPoints[i] = null;
        }
        nowEvent = null;
        if(pointIdCreat!=null)
            pointIdCreat.init();
    }



}
