/*
 * Runnable that keeps a per-campaign row in a local store. When there is no row for the campaign
 * id, it inserts a new e record holding the id, the campaign's fca and fcb values, 0, 1 and the
 * current time. When a row exists, it calls b with the id. It then passes the unit id and campaign
 * to the outer c, and any throwable is logged under OperateViews and swallowed.
 */
package com.mintegral.msdk.video.bt.a;

import com.mintegral.msdk.base.db.f;
import com.mintegral.msdk.base.db.j;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.e;

final class c$2 implements Runnable {
    final c this$0;
    final CampaignEx val$a;

    c$2(c outer, CampaignEx campaignEx) {
        this.this$0 = outer;
        this.val$a = campaignEx;
    }

    @Override
    public final void run() {
        try {
            j dao = j.a(f.a(com.mintegral.msdk.base.controller.a_2.b().c()));
            if (dao != null) {
                if (!dao.a(this.val$a.getId())) {
                    e record = new e();
                    record.a(this.val$a.getId());
                    record.a(this.val$a.getFca());
                    record.b(this.val$a.getFcb());
                    record.d(0);
                    record.c(1);
                    record.a(System.currentTimeMillis());
                    dao.a(record);
                } else {
                    dao.b(this.val$a.getId());
                }
            }
            // This runs even when no store was obtained, but is skipped if a call above throws.
            c.access$3900(this.this$0, this.val$a.getCampaignUnitId(), this.val$a);
        } catch (Throwable th) {
            com.mintegral.msdk.base.utils.f.a("OperateViews", th.getMessage(), th);
        }
    }
}
