/*
 * Supplies the Random held in randomStorage; a stored value of any other type makes the cast
 * throw.
 */
package app.random

import java.util.Random
import threads.ThreadLocalStorage

class RandomProvider : RandomSource() {

    val randomStorage = ThreadLocalStorage(1)

    override fun getRandom(): Random {
        return randomStorage.get() as Random
    }
}
