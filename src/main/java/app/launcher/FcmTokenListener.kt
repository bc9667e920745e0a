/*
 * Bridges a Play Services task callback into a suspended coroutine, resuming it with the task's
 * result as a String, or with null when the task failed.
 */
package app.launcher

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FcmTokenListener<TResult>(
    private val continuation: CancellableContinuation<String?>
) : OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        continuation.resume(if (task.isSuccessful) task.result as String? else null)
    }
}
