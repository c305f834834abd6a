/*
 * Holds one shared instance of each job, all created eagerly with the manager when get() is first
 * used.
 */
package world.letsgo.booster.android.lib.present

import world.letsgo.booster.android.lib.present.job.JobAccountDeleteImgCache
import world.letsgo.booster.android.lib.present.job.JobAccountLoadAccount
import world.letsgo.booster.android.lib.present.job.JobAccountLoadDialogImgRes
import world.letsgo.booster.android.lib.present.job.JobAccountUploadLog
import world.letsgo.booster.android.lib.present.job.JobLauncherBadgesNum
import world.letsgo.booster.android.lib.present.job.JobLineGetLines
import world.letsgo.booster.android.lib.present.job.JobLineLinesInit
import world.letsgo.booster.android.lib.present.job.JobNotifyGetNotifies
import world.letsgo.booster.android.lib.present.job.JobNotifyMarkAsRead
import world.letsgo.booster.android.lib.present.job.JobSettingsUpdateCheck

/**
 * The jobs the pages run, one instance each.
 */
class PresentManager private constructor() {
    val jobAccountLoadAccount = JobAccountLoadAccount()
    val jobAccountLoadDialogImgRes = JobAccountLoadDialogImgRes()
    val jobAccountDeleteImgCache = JobAccountDeleteImgCache()
    val jobAccountUploadLog = JobAccountUploadLog()
    val jobSettingsUpdateCheck = JobSettingsUpdateCheck()
    val jobNotifyGetNotifies = JobNotifyGetNotifies()
    /**
     * Mark-read and the badge job take the same notify-list job instance the pages use.
     * jobNotifyGetNotifies must stay declared above them: properties initialize in order, and one
     * declared later would still be null here.
     */
    val jobNotifyMarkAsRead = JobNotifyMarkAsRead(jobNotifyGetNotifies)
    val jobLauncherBadgesNum = JobLauncherBadgesNum(jobNotifyGetNotifies)
    val jobLineGetLines = JobLineGetLines()
    val jobLineLinesInit = JobLineLinesInit()

    companion object {
        private val instance = PresentManager()

        fun get(): PresentManager = instance
    }
}
