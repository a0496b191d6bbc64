// Stand-in for the card SDK's payment server client (no registry serves the SDK, and no server is reached):
// it builds the payment method or the CVV update token from the params, each with a fresh id.
package com.olo.olopay.api

import android.content.Context
import com.olo.olopay.data.CvvTokenParams
import com.olo.olopay.data.CvvUpdateToken
import com.olo.olopay.data.PaymentMethod
import com.olo.olopay.data.PaymentMethodParams
import java.util.UUID

class OloPayAPI {
  suspend fun createPaymentMethod(context: Context, params: PaymentMethodParams) = PaymentMethod(
    "pm_${UUID.randomUUID()}", params.number.takeLast(4), params.brand, params.expMonth, params.expYear, params.postalCode
  )

  suspend fun createCvvUpdateToken(context: Context, params: CvvTokenParams) = CvvUpdateToken("cvv_${UUID.randomUUID()}")
}
