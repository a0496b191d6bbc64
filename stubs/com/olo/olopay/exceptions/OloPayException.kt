// Stand-in for the card SDK's exceptions (no registry serves the SDK): only what this project calls.
package com.olo.olopay.exceptions

import com.olo.olopay.data.CardErrorType

open class OloPayException(message: String?) : Exception(message)
class CardException(val type: CardErrorType, message: String?) : OloPayException(message)
class ApiException(message: String?) : OloPayException(message)
class InvalidRequestException(message: String?) : OloPayException(message)
class ApiConnectionException(message: String?) : OloPayException(message)
class RateLimitException(message: String?) : OloPayException(message)
