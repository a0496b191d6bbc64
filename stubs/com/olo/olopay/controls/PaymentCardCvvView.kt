// Stand-in for the card SDK's CVV field (no registry serves the SDK): only what this project calls.
package com.olo.olopay.controls

import android.content.Context
import android.util.AttributeSet
import com.olo.olopay.controls.callbacks.CvvInputListener
import com.olo.olopay.data.CardBrand
import com.olo.olopay.data.CardField
import com.olo.olopay.data.CvvTokenParams
import com.olo.olopay.data.ICardFieldState

class PaymentCardCvvView(context: Context, attrs: AttributeSet?) :
  CardFieldInput(context, attrs, CardField.Cvv, { CardBrand.Unknown }) {
  val fieldState: ICardFieldState
    get() = state

  val cvvTokenParams: CvvTokenParams?
    get() = if (isValid) CvvTokenParams(text.toString()) else null

  fun setCvvInputListener(listener: CvvInputListener) {
    onChange = { listener.onInputChanged(state) }
    onFocus = { listener.onFocusChange(state) }
  }

  fun hasErrorMessage(ignoreUneditedFields: Boolean) = getErrorMessage(ignoreUneditedFields).isNotEmpty()

  fun getErrorMessage(ignoreUneditedFields: Boolean) = errorMessage(listOf(this), ignoreUneditedFields)

  fun setCvvPadding(left: Int?, top: Int?, right: Int?, bottom: Int?) = applyPadding(left, top, right, bottom)

  fun setCvvBackgroundStyle(backgroundColor: String?, borderColor: String?, borderWidth: Float?, cornerRadius: Float?) =
    setBackgroundStyle(backgroundColor, borderColor, borderWidth, cornerRadius)
}
