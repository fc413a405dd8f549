import android.text.TextUtils;

class DriverRawPoint {
    public int id;
    public int action;
    public int flag;
    public int x;
    public int y;
    public int press;
    public int pressure;
    public int touch_major;
    public int touch_minor;
    public int width_major;
    public int width_minor;

    public DriverRawPoint(){

    }

    public DriverRawPoint(int id, String pointStr) {
        try {
            String actionStr = pointStr.substring(0, 1);
            String flagStr = pointStr.substring(1, 3);
            String xStr = pointStr.substring(3, 8);
            String yStr = pointStr.substring(8, 13);
            String pressStr = pointStr.substring(13, 18);
            String pressureStr = pointStr.substring(18, 23);
            String touchMajorStr = pointStr.substring(23, 28);
            String touchMinorStr = pointStr.substring(28, 33);
            String widthMajorStr = pointStr.substring(33, 38);
            String widthMinorStr = pointStr.substring(38, 43);
            this.id = id;
            if (!TextUtils.isEmpty(actionStr) && !TextUtils.isEmpty(xStr) && !TextUtils.isEmpty(yStr)) {
                this.action = Integer.valueOf(actionStr);
                this.flag = Integer.valueOf(flagStr);
                this.x =  Integer.valueOf(xStr);
                this.y = Integer.valueOf(yStr);
                this.press = Integer.valueOf(pressStr);
                this.pressure =  Integer.valueOf(pressureStr);
                this.touch_major =  Integer.valueOf(touchMajorStr);
                this.touch_minor =  Integer.valueOf(touchMinorStr);
                this.width_major = Integer.valueOf(widthMajorStr);
                this.width_minor =  Integer.valueOf(widthMinorStr);
            }
        } catch (Exception e) {
            this.id = -1;
            this.action = -1;
            this.flag = -1;
            this.x =  -1;
            this.y = -1;
            this.press =  -1;
            this.pressure =  -1;
            this.touch_major =  -1;
            this.touch_minor =  -1;
            this.width_major = -1;
            this.width_minor =  -1;
        }
    }


    @Override
    public boolean equals(Object obj) {
        boolean result =false;
        if(obj instanceof DriverRawPoint){
            DriverRawPoint driverRawPoint=(DriverRawPoint) obj;
            if(driverRawPoint.action==1){
                result=driverRawPoint.flag==flag&&driverRawPoint.x==x
                        &&driverRawPoint.y==y&&driverRawPoint.press==press;
            }else {
                result=driverRawPoint.action==action&&driverRawPoint.flag==flag&&driverRawPoint.x==x
                        &&driverRawPoint.y==y&&driverRawPoint.press==press&&driverRawPoint.pressure==pressure
                        &&driverRawPoint.touch_major==touch_major&&driverRawPoint.touch_minor==touch_minor
                        &&driverRawPoint.width_major==width_major&&driverRawPoint.width_minor==width_minor;
            }
        }else {
            result=super.equals(obj);
        }
        return result;
    }

    public void Log(){
        switch (action){
            case 0:
                System.out.print("log raw point id="+id+" action=DOWN x= "+x+" y="+y+" press="+press+"\n");
                break;
            case 1:
                System.out.print("log raw point id="+id+" action=MOVE x= "+x+" y="+y+" press="+press+"\n");
                break;
            case 2:
                System.out.print("log raw point id="+id+" action=UP x= "+x+" y="+y+" press="+press+"\n");
                break;
        }
    }
}
