/*
 * Record for one target whose string fields all default to "1", whose ids default to 0, and whose
 * point list starts empty. pubdate is stamped at construction with the current local time in
 * yyyy-MM-dd HH:mm:ss form.
 */
package com.rensarix.nativereflect.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TargetModelArr {
    public int id = 0;
    public int tid = 0;
    public String label = "1";//点的名字
    public String targetType = "1";//按键，参考样式编辑页面
    public String animationType = "1";//触屏区域 2为应用区域
    public String auxiliary = "1";//按键大小
    public String rockerSensitivity = "1";//摇杆精度
    public String touchCount = "1";//本条数据需要点几个点
    public String startY = "1";//左点的Y坐标  如果是2个点，此为左点坐标
    public String startX = "1";//左点的X坐标：
    public String pubdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    public List<PointModelArr> pointModelArr = new ArrayList<>();


}
