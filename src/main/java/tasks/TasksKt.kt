/*
 * Lets a coroutine wait on a j_2. If l() is already true, the outcome is read without suspending;
 * otherwise a callback registered through b resumes the coroutine.
 */
package tasks

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import r3.b_2
import r3.j_2

suspend fun <T> j_2<T>.await(): T {
    return awaitImpl(cancellationToken = null)
}

private suspend fun <T> j_2<T>.awaitImpl(cancellationToken: b_2?): T {

    // When l() is true, the outcome is read at once and the coroutine never suspends.
    if (l()) {
        val e = i()

        return when {
            e != null -> throw e
            !k() -> j()
            else -> throw CancellationException("Task $this was cancelled normally.")
        }
    }

    return suspendCancellableCoroutine {
        b(DirectExecutor) { task ->
            val e = task.i()
            if (e == null) {
                if (task.k()) it.cancel() else it.resume(task.j())
            } else {
                it.resumeWithException(e)
            }
        }
        // Cancel the token when the coroutine is cancelled
        if (cancellationToken != null) {
            // await passes a null token, so no cancellation hook is registered on that path.
            it.invokeOnCancellation { cancellationToken.a() }
        }
    }
}
