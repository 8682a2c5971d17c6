package io.talvimex.android.sdk.core.impression_listener.calculation

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * An async runner to manage the computation and result hand off
 *
 * @property calculationContext The coroutine context used for calculations.
 * @property notificationContext The coroutine context used for notifying the result.
 *
 */
internal class AsyncCalculationRunner(
    private val calculationContext: CoroutineContext = Dispatchers.Default,
    private val notificationContext: CoroutineContext = calculationContext
) {
    // A failed calculation ends only its own coroutine: the supervisor keeps the scope for later
    // ones, and the handler keeps the exception from the thread's default handler.
    private val scope = CoroutineScope(calculationContext + SupervisorJob() + CoroutineExceptionHandler { _, _ -> })
    private val mutex = Mutex()

    /**
     * Schedules a calculation to be executed asynchronously in a dedicated coroutine scope.
     * The calculation is performed using the provided `calculation` function,
     * and the result is notified using the `onResult` callback in the notification context.
     *
     * @param input The input value for the calculation.
     * @param calculation The calculation function that takes an input value and produces an output.
     * @param onResult The callback to be invoked with the calculation result in the notification context.
     * @param Input The type of the input value.
     * @param Output The type of the calculated output value.
     */
    fun <Input, Output> scheduleCalculation(
        input: Input,
        calculation: (Input) -> Output,
        onResult: (Output) -> Unit
    ) {
        // Returns at once. The result only reaches the caller through onResult.
        scope.launch {
            // The mutex lets only one calculation and its onResult run at a time within this
            // runner.
            mutex.withLock {
                // An exception here skips onResult, and withLock still releases the mutex.
                val output = calculation(input)
                // onResult runs while the lock is still held, so a slow callback delays the next
                // queued calculation.
                withContext(notificationContext) {
                    onResult(output)
                }
            }
        }
    }
}
