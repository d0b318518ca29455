/*
 * Suspend extensions on TokenHolder that forward token refresh and fetch to its onSubscription.
 */
package app.suspend

import app.holder.TokenHolder
import app.token.TokenResult

suspend fun TokenHolder.refreshToken() {
    return onSubscription.refresh()
}

suspend fun TokenHolder.fetchToken(): TokenResult {
    return onSubscription.fetchToken()
}
