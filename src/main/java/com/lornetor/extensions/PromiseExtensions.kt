/*
 * Turns Olo Pay SDK exceptions into a React Native promise rejection with an error code string and
 * a readable message. Card exceptions take their code from their card error type, and other
 * exception classes map to fixed codes.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.Promise
import com.olo.olopay.data.CardErrorType
import com.olo.olopay.exceptions.ApiConnectionException
import com.olo.olopay.exceptions.ApiException
import com.olo.olopay.exceptions.CardException
import com.olo.olopay.exceptions.InvalidRequestException
import com.olo.olopay.exceptions.OloPayException
import com.olo.olopay.exceptions.RateLimitException

internal fun Promise.rejectException(e: OloPayException) {
    reject(
        getErrorCode(e), getErrorMessage(e)
    )
}

private fun getErrorMessage(e: OloPayException): String {
    val defaultMessage = "Unexpected error occurred"
    // A null and an empty exception message both fall back to the default, so the rejection
    // message is never empty.
    return if (e.message.isNullOrEmpty()) defaultMessage else e.message!!
}

private fun getErrorCode(e: OloPayException): String {
    // The first matching branch wins, so a subclass relationship among these types decides which
    // code is used; any unmatched type gets "generalError".
    return when (e) {
        is CardException -> getErrorCode(e.type)
        is ApiException -> "ApiError"
        is InvalidRequestException -> "InvalidRequest"
        is ApiConnectionException -> "ConnectionError"
        is RateLimitException -> "RateLimitError"
        else -> "generalError"
    }
}

private fun getErrorCode(cardErrorType: CardErrorType): String {
    return when (cardErrorType) {
        CardErrorType.InvalidNumber -> "InvalidNumber"
        // Month and year problems share one code, so the JS side cannot tell them apart.
        CardErrorType.InvalidExpMonth -> "InvalidExpiration"
        CardErrorType.InvalidExpYear -> "InvalidExpiration"
        CardErrorType.InvalidCVV -> "InvalidCVV"
        CardErrorType.InvalidZip -> "InvalidPostalCode"
        CardErrorType.ExpiredCard -> "ExpiredCard"
        CardErrorType.CardDeclined -> "CardDeclined"
        CardErrorType.ProcessingError -> "ProcessingError"
        CardErrorType.UnknownCardError -> "UnknownCardError"
    }
}
