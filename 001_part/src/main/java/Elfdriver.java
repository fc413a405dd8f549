import android.app.Instrumentation;
import android.text.TextUtils;
import android.view.KeyEvent;

public class Elfdriver implements ControlSocketService.StatusCallback,TouchSocketCallback {

    private InjectMotionEvent motionInject = new InjectMotionEvent();
    private DriverMemReadService driverMemReadService;
    private ControlSocketService controlSocketService;
    private TouchSocketService touchSocketService;


    public static void main(String[] args) {
        Elfdriver touchInjectTool = new Elfdriver();
        touchInjectTool.startControlService();
        touchInjectTool.startTouchService();
    }

    private Elfdriver() {
        controlSocketService = new ControlSocketService(this);
        touchSocketService = new TouchSocketService(this);
    }

    private void startTouchService() {
        touchSocketService.start();
    }

    private void startControlService() {
        controlSocketService.start();
    }

    @Override
    public void receivedata(String data) {
        try {
            if(driverMemReadService==null) {
                driverMemReadService = new DriverMemReadService(motionInject);
            }
            if(!TextUtils.isEmpty(data)) {
                driverMemReadService.parseAll(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void bleStatus(boolean connect) {
        if (!connect) {
            motionInject.initTouch();
        }
    }

    @Override
    public void exit() {
        touchSocketService.stop();
        controlSocketService.stop();
    }

    @Override
    public void homeDown(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation=new Instrumentation();
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
            }
        }).start();
    }

    @Override
    public void homeUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation=new Instrumentation();
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
            }
        }).start();
    }

    @Override
    public void backDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation=new Instrumentation();
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        }).start();
    }

    @Override
    public void backUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation instrumentation=new Instrumentation();
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }).start();
    }
}
