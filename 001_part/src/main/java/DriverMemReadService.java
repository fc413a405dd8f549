import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;

class DriverMemReadService{

    private RandomAccessFile accessFile;
    private MappedByteBuffer mappedByteBuffer;


    private int width=0;
    private int height=0;


    private boolean isPressEnd=false;
    //记录最后一次按压结束的角度
    private float lastPressEndDegree=0;

    private int rotation;


    private DriverRawPoint[] rawPoints=new DriverRawPoint[32];


    private MemReadCallback callback;
    private ScreenUtils screenUtils;

    private StringBuilder builder;

    private final static int data_pkg_length=43;

    public DriverMemReadService(MemReadCallback callback) {
        try {
            this.callback=callback;
            screenUtils=new ScreenUtils();
            builder=new StringBuilder();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public boolean isPressEnd() {
        return isPressEnd;
    }

    public float getLastPressEndDegree() {
        return lastPressEndDegree;
    }

    public void setPressEnd(boolean pressEnd) {
        isPressEnd = pressEnd;
    }

    public void setLastPressEndDegree(float lastPressEndDegree) {
        this.lastPressEndDegree = lastPressEndDegree;
    }

    public void readMem( ){
        try {
            ((Buffer) mappedByteBuffer).position(0);
            byte[] buftmp=new byte[mappedByteBuffer.remaining()];
            mappedByteBuffer.get(buftmp);
            String strContent=new String(buftmp,Charset.forName("UTF-8"));

            parseAll(strContent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    public void parseAll(String data){
        if (data.length()>=8&&(data.length()-8)%data_pkg_length==0) {
            width=Integer.valueOf(data.substring(0,4));
            height=Integer.valueOf(data.substring(4,8));
            int count = (data.length() - 8) / data_pkg_length;
            int upCount=0,pointCount=0;
            for (int i = 0; i < count; i++) {
                String pointStr=data.substring(8+i*data_pkg_length,8+i*data_pkg_length+data_pkg_length);
                if (Character.isDigit(pointStr.charAt(0))) {
                    DriverRawPoint point = new DriverRawPoint(i,pointStr);
                    if(point.id==-1||(point.id>=6&&point.id<=9)||(point.x==0&&point.y==0)){
                        //异常数据，跳过不处理
                        continue;
                    }
                    pointCount++;
                    if(point.action==2){
                        upCount++;
                    }
                    if(rawPoints[point.id]==null){
                        rawPoints[point.id]=point;
                        rotation=screenUtils.getRotation();
                        int oW=screenUtils.getOverrideSize().x;
                        int oH=screenUtils.getOverrideSize().y;
                        MotionPoint motionPoint=new MotionPoint(point,width,height,
                                rotation,oW,oH,this,callback.getLastEvent(point.id));
                        boolean injectResult=callback.receivePoint(motionPoint,true);
                        if(injectResult){
                            motionPoint.pointEnd(oW,this);
                        }
                    }else if(!(rawPoints[point.id].equals(point))){
                        DriverRawPoint lastPoint=rawPoints[point.id];
                        //如果前一事件是不是Up，需要补Up事件
                        if(point.action==0&&lastPoint.action!=2){
                            lastPoint.action=2;
                            rawPoints[lastPoint.id]=lastPoint;
                            rotation=screenUtils.getRotation();
                            int oW=screenUtils.getOverrideSize().x;
                            int oH=screenUtils.getOverrideSize().y;
                            MotionPoint motionPoint=new MotionPoint(lastPoint,width,height,
                                    rotation,oW,oH,this,callback.getLastEvent(lastPoint.id));
                            boolean injectResult=callback.receivePoint(motionPoint,true);
                            if(injectResult){
                                motionPoint.pointEnd(oW,this);
                            }
                        }
                        rawPoints[point.id]=point;
                        rotation=screenUtils.getRotation();
                        int oW=screenUtils.getOverrideSize().x;
                        int oH=screenUtils.getOverrideSize().y;
                        MotionPoint motionPoint=new MotionPoint(point,width,height,
                                rotation,oW,oH,this,callback.getLastEvent(point.id));
                        boolean injectResult=callback.receivePoint(motionPoint,true);
                        if(injectResult){
                            motionPoint.pointEnd(oW,this);
                        }

                    }
                }
            }
            if(upCount==pointCount){
                callback.onAllup();
            }
        }
    }

    private void parse(String data){
        if (data.length()>=8&&(data.length()-8)%data_pkg_length==0) {
            width=Integer.valueOf(data.substring(0,4));
            height=Integer.valueOf(data.substring(4,8));
            int count = (data.length() - 8) / data_pkg_length;
            int upCount=0;
            for (int i = 0; i < count; i++) {
                DriverRawPoint point = new DriverRawPoint(i,data.substring(8+i*data_pkg_length,
                        8+i*data_pkg_length+data_pkg_length));
                if(point.action==2){
                    upCount++;
                }
                if(rawPoints[point.id]==null||!(rawPoints[point.id].equals(point))){
                    rawPoints[point.id]=point;
                    rotation=screenUtils.getRotation();
                    int oW=screenUtils.getOverrideSize().x;
                    int oH=screenUtils.getOverrideSize().y;
                    MotionPoint motionPoint=new MotionPoint(point,width,height,
                            rotation,oW,oH,this,callback.getLastEvent(point.id));
                    boolean injectResult=callback.receivePoint(motionPoint,true);
                    if(injectResult){
                        motionPoint.pointEnd(oW,this);
                    }

                }
            }
            if(upCount==count){
                callback.onAllup();
            }
        }

    }



}
