/*
 * Stores and reads bank card rows in the cardinfo table of a local SQLite database reached through
 * DatabaseHelper. Each method opens the writable database lazily into the shared db field on first
 * use. DBClose closes it and clears the field, so the next call reopens it. Lookups and inserts
 * are keyed by bankAcctId and listings by merid. insertBankCard calls checkBankAcctId first, so
 * one account number is stored once. Errors are caught and logged, and callers see them only as
 * return values or an empty list.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.dalmerix.entity.CreditCardInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManagerUtil{


    private SQLiteDatabase db = null;
    private DatabaseHelper helper = null;


    public DBManagerUtil(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Setting db to null after closing is what lets the lazy open in every other method get a
     * fresh connection.
     */
    public void DBClose() {
        if (db!=null) {
            if (db.isOpen()) {
                db.close();
            }
            db = null;
        }
    }

    //删除一张卡
    public synchronized boolean deleteCard(String bankAcctId) {
        if (db == null) {
            db = helper.getWritableDatabase();
        }
        try {
            // The deleted-row count is ignored, so an unknown bankAcctId still returns true; only
            // an exception gives false.
            db.delete("cardinfo","bankAcctId=?",new String[]{bankAcctId});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //得到该商户的银行卡信息
    public synchronized List<CreditCardInfo> getBankCardInfo(String merId) {

        List<CreditCardInfo> list = new ArrayList<>();
        String sql = "select * from cardinfo where merid=?;";
        Log.i("SQL语句",sql);
        if (db == null) {
        db = helper.getWritableDatabase();
        }
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{merId});

            // Rows are copied in cursor order, one CreditCardInfo per row; merid itself is not
            // copied. If the query throws, the list comes back empty or partly filled.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    CreditCardInfo ccinfo = new CreditCardInfo();
                    ccinfo.setBankAcctId(cursor.getString(cursor.getColumnIndex("bankAcctId")));
                    ccinfo.setBankAcctName(cursor.getString(cursor.getColumnIndex("bankAcctName")));
                    ccinfo.setBankId(cursor.getString(cursor.getColumnIndex("bankId")));
                    ccinfo.setBankMobile(cursor.getString(cursor.getColumnIndex("bankMobile")));
                    ccinfo.setBankName(cursor.getString(cursor.getColumnIndex("bankName")));
                    ccinfo.setCvv2(cursor.getString(cursor.getColumnIndex("cvv2")));
                    ccinfo.setExpDate(cursor.getString(cursor.getColumnIndex("expDate")));
                    ccinfo.setIsDefault(cursor.getString(cursor.getColumnIndex("isDefault")));
                    ccinfo.setLegalCertNo(cursor.getString(cursor.getColumnIndex("legalCertNo")));
                    list.add(ccinfo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //修改默认卡
    public void updateIsDefault(String bankAcctId) {

        String sql1 = "update cardinfo set isDefault ='Y' where bankAcctId=?;";
        // The second statement marks every other row 'F' across all merchants, since it has no
        // merid filter. The two updates are not in one transaction, so a failure in the second
        // leaves the first applied.
        String sql2 = "update cardinfo set isDefault ='F' where bankAcctId<>?;";
        Log.i("SQL语句",sql1);
        Log.i("SQL语句",sql2);

        if (db == null) {
            db = helper.getWritableDatabase();
        }
        try {
            db.execSQL(sql1, new Object[]{bankAcctId});
            db.execSQL(sql2, new Object[]{bankAcctId});
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns true if any row, for any merchant, already has this account number; a failed query
     * also yields false.
     */
    private boolean checkBankAcctId(String bankAcctId) {
        String sql = "select * from cardinfo where bankAcctId=?;";
        Log.i("SQL语句",sql);
        if (db == null) {
            db = helper.getWritableDatabase();
        }
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{bankAcctId});
            int count = cursor.getCount();
            Log.i("返回的count",count+"");
            if (count > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param merId
     * @param info 银行卡信息
     * @return 插入重复返回2，失败返回1，成功返回0
     */
    public int insertBankCard(String merId,CreditCardInfo info) {


        // A duplicate stops the insert before anything is written.
        if (checkBankAcctId(info.getBankAcctId())) {
            return 2;
        }else {

        String sql = "INSERT INTO cardinfo(merid,bankAcctName,bankId,bankName,bankAcctId,cvv2,expDate,legalCertNo,bankMobile,isDefault)" +
                " VALUES(?,?,?,?,?,?,?,?,?,?);";
            Log.i("SQL语句",sql);
        if (db == null) {
            db = helper.getWritableDatabase();
        }
        try {
            // Values follow the column list order. The cvv2 slot is bound to null, so the CVV held
            // in info is not written.
            db.execSQL(sql, new Object[]{merId, info.getBankAcctName(), info.getBankId(), info.getBankName(), info.getBankAcctId(), null, info.getExpDate(), info.getLegalCertNo(), info.getBankMobile(), info.getIsDefault()});
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        }
        // Reached only when the account was new and the insert did not throw.
        return 0;
    }


}
