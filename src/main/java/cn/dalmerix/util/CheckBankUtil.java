/*
 * Maps seven payment gate ids to bank-code string-array resources; eposhlbapj, helipayapj and
 * reapalx share one array. checkSupport reads a gate's array as banks the gate does not support.
 * getBankIdList returns the array as stored, and getSupportBankList turns the same codes into
 * Chinese bank names. checkBank stands apart and tests against a fixed set of eleven codes.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.util.Log;

import cn.dalmerix.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckBankUtil {

    public static boolean checkBank(String bankId){
        // The eleven codes are the last eleven entries of bankCode in getSupportBankList. A null
        // bankId gives false, because a literal's equals(null) is false.
        return "bankofsh".equals(bankId) || "sdbc".equals(bankId) || "gzcb".equals(bankId)|| "hzbank".equals(bankId)
                ||"jsbchina".equals(bankId)||"nbcb".equals(bankId) ||"wzcb".equals(bankId)
                ||"njcb".equals(bankId)||"srcb".equals(bankId)||"citibank".equals(bankId)||"shanxinj".equals(bankId);
    }

    public static boolean checkSupport(Context context , String gateId,String bankId){
        String[] bankIdList = null;
        boolean isSupport = true;
        // A null gateId makes the String switch throw NullPointerException, and an unknown gateId
        // returns false before any list is read.
        switch (gateId){
            case "epospaf" :
                bankIdList = context.getResources().getStringArray(R.array.epospaf);
                break;
            case "eposys":
                bankIdList = context.getResources().getStringArray(R.array.eposys);
                break;
            case "eposhlbapj" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            case "eposldys" :
                bankIdList = context.getResources().getStringArray(R.array.eposldys);
                break;
            case "hnpay" :
                bankIdList = context.getResources().getStringArray(R.array.hnpay);
                break;
            case "helipayapj":
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            case "reapalx":
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            default:
                return false;
        }
            // the configured list holds the banks that are not supported by the gate
            for (String bank : bankIdList){
                if (bankId.equals(bank)){
                    isSupport = false;
                    break;
                }

            }

        return isSupport;
    }
    /**
     * Returns the resource array unchanged, or null for an unknown gate, so callers must check for
     * null. Each call logs at error level.
     */
    public static String[] getBankIdList(Context context , String gateId){
        String[] bankIdList = null;
        switch (gateId){
            case "epospaf" :
                bankIdList = context.getResources().getStringArray(R.array.epospaf);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "eposys":
                bankIdList = context.getResources().getStringArray(R.array.eposys);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "eposhlbapj" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "eposldys" :
                bankIdList = context.getResources().getStringArray(R.array.eposldys);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "hnpay" :
                bankIdList = context.getResources().getStringArray(R.array.hnpay);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "helipayapj":
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
            case "reapalx" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                Log.e("getBankIdList返回的List", Arrays.toString(bankIdList));
                return bankIdList;
                default:
                    Log.e("getBankIdList方法返回了null", "null");
                    return null;
        }
    }
    public static String[] getSupportBankList(Context context , String gateId){
        String[] bankIdList = null;
        // bankName and bankCode are parallel 27-entry arrays, so the name at index j belongs to
        // the code at index j. Both must be edited together.
        String[] bankName = {"工商银行","农业银行","中国银行","建设银行","交通银行","招商银行","邮政储蓄","浦发银行","中信银行","华夏银行", "兴业银行",
                "民生银行","平安银行","光大银行","广发银行","北京银行","上海银行","深圳发展银行","广州银行","杭州银行","江苏银行","宁波银行","温州银行","南京银行","上海农商银行","花旗银行", "山西农信社"};
        String[] bankCode = {"icbc","abc","boc","ccb","bankcomm","cmb","psbc","spdb","ecitic","hxb", "cib", "cmbc" , "pingan", "cebbank",
        "cgbchina", "bankofbj", "bankofsh" , "sdbc", "gzcb", "hzbank", "jsbchina" , "nbcb", "wzcb", "njcb", "srcb", "citibank" , "shanxinj" };
        switch (gateId){
            case "epospaf" :
                bankIdList = context.getResources().getStringArray(R.array.epospaf);
                break;
            case "eposys" :
                bankIdList = context.getResources().getStringArray(R.array.eposys);
                break;
            case "eposhlbapj" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            case "eposldys" :
                bankIdList = context.getResources().getStringArray(R.array.eposldys);
                break;
            case "hnpay" :
                bankIdList = context.getResources().getStringArray(R.array.hnpay);
                break;
            case "helipayapj" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            case "reapalx" :
                bankIdList = context.getResources().getStringArray(R.array.eposhlbapj_helipayapj_reapalx);
                break;
            default: Log.e("getSupportBankList方法返回了null", "null");
                return  null;
        }
        ArrayList<String> list  = new ArrayList<>();
        // Output follows the resource array's order. Codes missing from bankCode are dropped, and
        // repeated codes give repeated names. Example: ["cmb","xyz","icbc"] becomes
        // ["招商银行","工商银行"].
        for (int i = 0; i<bankIdList.length; i++){
            for (int j = 0; j<bankCode.length; j++){
                if (bankIdList[i].equals(bankCode[j])){
                    list.add(bankName[j]);
                }
            }
        }
        // list.toArray fills the correctly sized array and returns it, so no second array is
        // allocated.
        String[] returnArr  = new String[list.size()];
        returnArr =list.toArray(returnArr);
        Log.e("getSupportBankList返回的List", Arrays.toString(returnArr));
        return  returnArr;
    }
}
