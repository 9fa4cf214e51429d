package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Checks and keeps the data of the init answer.
 */
public class BnDataManager {

    /**
     * The init data if it can be used (it names a user), else null.
     */
    public static InitEntity judgeInitData(InitEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getUid())) {
            SmallLog.show("BnDataManager", "init data can not be used");
            return null;
        }
        return entity;
    }

    /**
     * Keeps the init data for BnSmallManager.getInitEntity, with its user and pad flag.
     */
    public static void saveInitData(InitEntity entity) {
        BnSmallManager.getInstance().setInitEntity(entity);
        if (entity == null) {
            return;
        }
        BnSmallManager.getInstance().setUid(entity.getUid());
        BnSmallManager.getInstance().setIsPad(entity.getIs_pad());
    }
}
