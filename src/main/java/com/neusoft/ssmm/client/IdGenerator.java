package com.neusoft.ssmm.client;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * An ID is the ddHHmmssss stamp (10 chars), then "00", then seq unpadded, so IDs are 13 to 17
 * characters long.
 */
public class IdGenerator {
    //格式化时使用的字段位置
    private static final FieldPosition HELPER_POSITION = new FieldPosition(0);
    //以ddHHmmssss作为日期格式
    private static final Format dateFormat = new SimpleDateFormat("ddHHmmssss");
    //用2位数表示网关Id
    private static final NumberFormat gatewayIdFormat = new DecimalFormat("00");
    //顺序标志的格式
    private static final NumberFormat seqFormat = new DecimalFormat("0");
    //顺序号，每发送一条消息，自增1
    private static int seq = 0;
    //ISMG时间
    private static final Calendar insTime = Calendar.getInstance();

    //获得MessageID的线程安全方法
    public synchronized static String next()
    {
        // The date part is the current time, so IDs from different seconds differ even after seq
        // wraps.
        StringBuffer sb = new StringBuffer();
        // 生成MsgID日期部分
        insTime.setTimeInMillis(System.currentTimeMillis());
        dateFormat.format(insTime.getTime(), sb, HELPER_POSITION); //格式化MsgID日期部分到sb
        // 生成网关Id，即补两个0
        gatewayIdFormat.format(0, sb, HELPER_POSITION);  //将Id格式化为2位数格式化到sb

        // 生成MsgIS当前seq的部分
        seqFormat.format(seq, sb, HELPER_POSITION);
        // 自增seq
        if (seq == 65535) {
            // Wraps after 65535, so IDs repeat only if over 65536 are drawn within one second.
            seq = 0;
        } else {
            seq++;
        }
        return sb.toString();
    }

    public static void main(String[] args){
        IdGenerator i = new IdGenerator();
        System.out.println(i.next());
    }

}
