/*
 * Copies the KeyConfig rows of another installed package into this app's database, once per source
 * package. apply builds a context for that package, reads its configs through DBUtils, and hands
 * them to insertOrReplace. Only a successful insert sets the package's flag, which makes later
 * calls stop early.
 */
package com.rensarix.nativereflect.db;

import android.content.Context;

import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.util.List;

public class AutoImportData {

    public static void apply(Context context, String sourcePkg) {
        new AutoImportData(context, sourcePkg);
    }

    private AutoImportData(Context context, String sourcePkg) {
        try {
            // A true value here means an earlier import for this package succeeded, so nothing is
            // read again.
            if (SharePerfenceUtils.getInstance().getConfig(sourcePkg))
                return;
            Context sourceContext = context.createPackageContext(sourcePkg, Context.CONTEXT_IGNORE_SECURITY);
            DBUtils.getInstance(sourceContext).getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
                @Override
                public void result(List<KeyConfig> configs) {
                    DBUtils.getInstance().insertOrReplace(configs, new IDBCallback() {
                        @Override
                        public void callback(boolean isSuccess, long id) {
                            if (isSuccess) {
                                SharePerfenceUtils.getInstance().putConfig(sourcePkg, true);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A missing package or failed lookup ends up here without setting the flag, so the
            // next apply call tries again.
            e.printStackTrace();
        }
    }
}
