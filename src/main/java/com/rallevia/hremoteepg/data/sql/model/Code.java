/*
 * Models a code record with cid, alias, version, path, an external flag and two pair strings, with
 * dbName set to "code" on construction. Static helpers do three jobs. They read the first stored
 * row whose cid matches through SqlHelper. They check whether the code file named by the alias
 * exists on local storage or else in the app assets. They build a list of Codes from a JSON reply
 * whose "results" array holds one object per code. clone gives a field-by-field copy.
 */
package com.rallevia.hremoteepg.data.sql.model;

import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.data.FilePathHelper;
import com.rallevia.hremoteepg.data.sql.SqlHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Code extends Base {
    public int cid;
    public String alias;
    public int version = 1; // 初始版本为1版
    public String path;
    public int external = 0;
    public String code1 ="";
    public String code2 ="";
    
    public Code() {
        this.dbName = "code";
    }

    public Code clone() {
        Code code = new Code();
        code._id = this._id;
        code.cid = this.cid;
        code.alias = this.alias;
        code.version = this.version;
        code.path = this.path;
        code.external = this.external;
        code.code1 = this.code1;
        code.code2 = this.code2;

        return code;
    }

    /**
     * cid is bound as a string argument to the "cid=?" selection; if several rows share it, only
     * the first returned is used, and an empty result gives null.
     */
    public static Code getCode(int cid) {
        List<?> codeList = SqlHelper.readFromDb(Code.class, "cid=?", new String[] { cid + "" }, null, null);

        return codeList.size() > 0 ? (Code) codeList.get(0) : null;
    }

    /**
     * 判断本地是否存在该编码
     */
    public static boolean codeExistAtLocal(int cid) {
        boolean ret = false;
        Code code = getCode(cid);
        if (code != null) {
            // 先判断本地sd，后判断assets文件夹
            File file = new File(FilePathHelper.getAbsCodeFilePath(code.alias));
            if (!file.exists()) {
                try {
                    InputStream in = ContextWrap.getApplicationContext().getAssets()
                            .open(FilePathHelper.getAssetCodeFilePath(code.alias));
                    in.close();
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                ret=true;
            }
        }
        return ret;
    }
    
    
    public static List<Code> jsonToObject(String responseData) throws JSONException {
        List<Code> codeList = new ArrayList<Code>();

        JSONTokener jsonParser = new JSONTokener(responseData);
        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
        // JSONException is thrown if "results" is absent or any item lacks one of the six keys
        // read below. A top-level value that is not an object fails the cast instead. external is
        // not read and keeps its default of 0.
        JSONArray codeJArray = jsonObj.getJSONArray("results");

        for (int i = 0; i < codeJArray.length(); i++) {
            JSONObject codeObj = codeJArray.getJSONObject(i);
            Code code = new Code();
            code.cid = codeObj.getInt("code_id");
            code.alias =codeObj.getString("code_alias");
            code.path = codeObj.getString("code_path");
            code.version = codeObj.getInt("code_version");
            code.code1 = codeObj.getString("pair_code1");
            code.code2 = codeObj.getString("pair_code2");

            codeList.add(code);
        }
        return codeList;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + cid + "," + alias + "," + version + "," + path + "]";
    }

}
