// Stand-in for the card SDK's single-line card form (no registry serves the SDK): its one child is a row
// with an input per field; only what this project calls.
package com.olo.olopay.controls

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.olo.olopay.controls.callbacks.CardInputListener
import com.olo.olopay.data.CardBrand
import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState
import com.olo.olopay.data.PaymentMethodParams

class PaymentCardDetailsSingleLineView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  private val row = LinearLayout(context).also { addView(it) }
  private val inputs = CardField.entries.associateWith { field ->
    CardFieldInput(context, null, field) { cardBrand }.also { row.addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
  }
  private var postalCodeEnabled = true

  /** The postal code counts only while it is enabled. */
  private val activeInputs: Map<CardField, CardFieldInput>
    get() = if (postalCodeEnabled) inputs else inputs - CardField.PostalCode

  private fun input(field: CardField) = inputs.getValue(field)

  private fun each(action: (CardFieldInput) -> Unit) = inputs.values.forEach(action)

  val cardBrand: CardBrand
    get() = CardBrand.from(input(CardField.CardNumber).text.toString())

  val fieldStates: Map<CardField, ICardFieldState>
    get() = activeInputs.mapValues { it.value.state }

  val isValid: Boolean
    get() = activeInputs.values.all { it.isValid }

  val paymentMethodParams: PaymentMethodParams?
    get() {
      val (month, year) = input(CardField.Expiration).expiration ?: return null
      if (!isValid) return null
      return PaymentMethodParams(
        input(CardField.CardNumber).text.toString(), cardBrand, month, year, input(CardField.Cvv).text.toString(),
        if (postalCodeEnabled) input(CardField.PostalCode).text.toString() else null
      )
    }

  fun setCardInputListener(listener: CardInputListener) = each { input ->
    input.onChange = { listener.onInputChanged(isValid, fieldStates) }
    // Focus moving between inputs reports only the input that gains it.
    input.onFocus = { hasFocus ->
      when {
        hasFocus -> listener.onFocusChange(input.cardField, fieldStates)
        inputs.values.none { it.isFocused } -> listener.onFocusChange(null, fieldStates)
      }
    }
  }

  fun hasErrorMessage(ignoreUneditedFields: Boolean) = getErrorMessage(ignoreUneditedFields).isNotEmpty()

  fun getErrorMessage(ignoreUneditedFields: Boolean) = errorMessage(activeInputs.values, ignoreUneditedFields)

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    each { it.isEnabled = enabled }
  }

  fun setPostalCodeEnabled(enabled: Boolean) {
    postalCodeEnabled = enabled
    input(CardField.PostalCode).visibility = if (enabled) VISIBLE else GONE
  }

  fun requestFocus(field: CardField, showKeyboard: Boolean) = input(field).requestFocus(showKeyboard)

  fun dismissKeyboard() = each { it.dismissKeyboard() }

  fun clearFields() = each { it.clear() }

  fun setHintText(field: CardField, text: String) = input(field).setHintText(text)

  fun setTextColor(color: String) = each { it.setTextColor(color) }

  fun setErrorTextColor(color: String) = each { it.setErrorTextColor(color) }

  fun setHintTextColor(color: String) = each { it.setHintTextColor(color) }

  fun setTextSize(size: Int) = each { it.setTextSize(size) }

  fun setCursorColor(color: String) = each { it.setCursorColor(color) }

  fun setFont(font: Typeface) = each { it.setFont(font) }

  fun setCardPadding(left: Int?, top: Int?, right: Int?, bottom: Int?) =
    each { it.applyPadding(left, top, right, bottom) }

  fun setCardBackgroundStyle(backgroundColor: String?, borderColor: String?, borderWidth: Float?, cornerRadius: Float?) =
    setBackgroundStyle(backgroundColor, borderColor, borderWidth, cornerRadius)
}
