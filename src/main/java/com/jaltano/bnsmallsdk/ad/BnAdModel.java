package com.jaltano.bnsmallsdk.ad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告数据管理类
 *
 */
public class BnAdModel {

    private void showLog(String msg){
        SmallLog.show("BnAdModel", msg);
    }

    // 广告数据集合
    private HashMap<String, List<BnAdEntity>> adMap = new HashMap<>(16);

    // 浮标广告数据集合
    private HashMap<String, BnAdEntity> floatAds = new HashMap<>(16);

    /**
     * 保存广告数据（非浮标广告）
     */
    public void setData(String key, BnAdEntity bnAdEntity){
        // 广告数据集合为空则重新new对象
        if (adMap == null){
            adMap = new HashMap<>(16);
        }

        try {
            showLog("save ad "+ key);

            // Entities for one key queue up in insertion order, and getData takes them from the
            // front. A key mapped to a null list drops the entity without saving it.
            List<BnAdEntity> list = new ArrayList<>();
            // 判断集合中是否存在相关key的数据
            if (adMap.containsKey(key)){
                list = adMap.get(key);
            }

            // 判断集合是否正常
            if (list!=null){
                list.add(bnAdEntity);
                adMap.put(key, list);
            }
        }catch (Exception e){
            showLog("save ad data error "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取数据（非浮标广告）
     */
    public BnAdEntity getData(String key){
        if (adMap != null){
            // 判断集合中是否存在相关key的数据
            if (adMap.containsKey(key)){
                showLog("get ad "+ key);

                // 获取集合数据
                List<BnAdEntity> list = adMap.get(key);

                // 集合不为空取出其中第一个数据，并将其从集合中移除
                if (list!=null && list.size()>0){
                    // Returns and removes the oldest entity, so each one is handed out once. A
                    // missing key or an empty list yields null.
                    BnAdEntity bnAdEntity = list.get(0);
                    list.remove(0);
                    return bnAdEntity;
                }
            }
        }

        return null;
    }

    /**
     * 保存浮标广告数据
     */
    public void setFloatAd(String key, BnAdEntity entity){
        // 广告数据集合为空则重新new对象
        if (floatAds == null){
            floatAds = new HashMap<>(16);
        }

        try {
            showLog("save float ad "+key);

            // Each key holds one float ad, so a later save replaces the earlier one. Null or empty
            // keys are ignored.
            if (!TextUtils.isEmpty(key)){
                floatAds.put(key, entity);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取浮标广告数据
     */
    public BnAdEntity getFloatAd(String key){
        // 判断数据不为空时再查询
        if (floatAds != null && floatAds.size()>0 && !TextUtils.isEmpty(key)){
            // Null is returned for an empty map or a null or empty key.
            return floatAds.get(key);
        }

        return null;
    }

}
