import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

class ScreenUtils {
    private Object IWindowManager;

    private Method getRotation;
    private Method getBaseDisplaySize;
    private Method getInitialDisplaySize;

    private Point deviceSize = new Point(4096, 4096);
    private Point phySize = new Point();
    private Point overSize = new Point();

    public ScreenUtils() {
        init();
    }

    private void init() {
        try {
            Class clsSM = Class.forName("android.os.ServiceManager");
            Method getService = clsSM.getDeclaredMethod("getService", String.class);
            Object oWMS = getService.invoke(null, Context.WINDOW_SERVICE);
            Class<?> cStub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            IWindowManager = asInterface.invoke(null, oWMS);
            if (Build.VERSION.SDK_INT <26)
                getRotation = IWindowManager.getClass().getMethod("getRotation");
            else
                getRotation = IWindowManager.getClass().getMethod("getDefaultDisplayRotation");
            getInitialDisplaySize = IWindowManager.getClass().getDeclaredMethod("getInitialDisplaySize", int.class, Point.class);
            getBaseDisplaySize = IWindowManager.getClass().getDeclaredMethod("getBaseDisplaySize", int.class, Point.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRotation() {
        int rotation = 0;
        try {
            rotation = (Integer) getRotation.invoke(IWindowManager);
        }catch(Exception e){
            Log.getInstance().append("\n"+e.toString()+"\n");
        }
        return rotation;
    }

    public Point getPhysicalSize() {
        try {
            getInitialDisplaySize.invoke(IWindowManager, 0, phySize);
        } catch (Exception e){
            e.printStackTrace();
        }
        return phySize;
    }

    public Point getOverrideSize() {
        try{
            getBaseDisplaySize.invoke(IWindowManager, 0, overSize);
        }catch (Exception e){
            e.printStackTrace();
        }
        return overSize;
    }
}
