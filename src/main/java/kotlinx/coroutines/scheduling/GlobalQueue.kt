package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue

/**
 * Several threads may take tasks from this queue, so it is not single-consumer.
 */
internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {

    public fun e(mode: TaskMode): Task? = removeFirstOrNullIf { it.mode == mode }
}
