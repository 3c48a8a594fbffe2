/*
 * Validates the fields of a bank card form. It shows a short Toast with the first problem found
 * and returns false, or returns true when every check passes.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InputCheck {
    public static boolean checkIsNull(Context context,String bankAcctName,String legalCertNo,String bankName,String bankAcctId,String cvv2,String expDate,String bankMobile){

        List<String> checkList = new ArrayList<>();
        checkList.add(bankAcctName);
        checkList.add(legalCertNo);
        checkList.add(bankName);
        checkList.add(bankAcctId);
        checkList.add(cvv2);
        checkList.add(expDate);
        checkList.add(bankMobile);

        List<String> ChList = new ArrayList<>();
        ChList.add("用户姓名");
        ChList.add("身份证号");
        ChList.add("所属银行");
        ChList.add("银行卡号");
        ChList.add("CVV2");
        ChList.add("有效期");
        ChList.add("预留手机号");


        // checkList and ChList are parallel, so index i picks the label of the first null or empty
        // field, in the order the fields were added.
        for (int i=0;i<checkList.size();i++){

            if (checkList.get(i)==null||"".equals(checkList.get(i))){
                Toast.makeText(context, ChList.get(i) + "不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // These are minimum lengths; longer values pass on to the next check.
        if (cvv2.length()<3){
            Toast.makeText(context, "CVV2应该为3位！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (expDate.length()<4) {
            Toast.makeText(context, "有效期应该为4位！", Toast.LENGTH_SHORT).show();
            return false;
        } else{  //校验有效期的合法性
            // expDate is read as MMYY: "0829" gives month 8 and year 29. A non-digit character
            // makes parseInt throw, and the exception leaves the method.
            int month = Integer.parseInt(expDate.substring(0,2));
            int year = Integer.parseInt(expDate.substring(2));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
            // The current year is cut to its last two digits to match the card year.
            int realYear = Integer.parseInt(formatter.format(curDate).substring(2));

            // Accepts month 1 to 12 and a year from the current two-digit year up to ten years
            // later. A five-character "08299" gives year 299 and is rejected.
            if (!(month<=12&&year>=realYear&&year<=realYear+10&&month!=0&&year!=0)){
                Toast.makeText(context, "有效期不合法！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (bankMobile.length()<11){
            Toast.makeText(context, "手机号应该为11位！", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }
}
