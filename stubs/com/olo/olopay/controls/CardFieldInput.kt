// Stand-in for the card SDK's text inputs (no registry serves the SDK): one field's input, its validation,
// state, message and styling, shared by PaymentCardDetailsSingleLineView and PaymentCardCvvView.
package com.olo.olopay.controls

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.olo.olopay.data.CardBrand
import com.olo.olopay.data.CardField
import com.olo.olopay.data.CardFieldState
import java.util.Calendar

private val labels = mapOf(
  CardField.CardNumber to "Card number", CardField.Expiration to "Expiration date", CardField.Cvv to "CVV",
  CardField.PostalCode to "Postal code"
)

open class CardFieldInput(
  context: Context, attrs: AttributeSet?, val cardField: CardField, private val brand: () -> CardBrand
) : EditText(context, attrs) {
  internal var onChange: () -> Unit = {}
  internal var onFocus: (Boolean) -> Unit = {}
  private var wasEdited = false
  private var wasFocused = false
  private var normalColor: Int? = null
  private var errorColor: Int? = null

  init {
    hint = labels[cardField]
    doAfterTextChanged {
      wasEdited = wasEdited || !it.isNullOrEmpty()
      showColor()
      onChange()
    }
    setOnFocusChangeListener { _, hasFocus ->
      wasFocused = wasFocused || hasFocus
      onFocus(hasFocus)
    }
  }

  private val value: String
    get() = text.toString()

  internal val expiration: Pair<Int, Int>?
    get() = Regex("(\\d\\d)/(\\d\\d)").matchEntire(value)?.destructured?.let { (m, y) -> m.toInt() to 2000 + y.toInt() }

  val isValid: Boolean
    get() = when (cardField) {
      CardField.CardNumber -> brand() != CardBrand.Unknown && value.length == brand().numberLength && luhn(value)
      CardField.Expiration -> expiration?.let { (month, year) ->
        val now = Calendar.getInstance()
        month in 1..12 && year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
      } ?: false
      CardField.Cvv -> value.length == brand().cvvLength && value.all(Char::isDigit)
      CardField.PostalCode -> value.isNotBlank()
    }

  val state: CardFieldState
    get() = CardFieldState(isValid, value.isEmpty(), isFocused, wasEdited, wasFocused)

  internal val errorMessage: String
    get() = if (value.isEmpty()) "${labels[cardField]} is missing" else "${labels[cardField]} is invalid"

  private fun luhn(number: String) = number.all(Char::isDigit) && number.reversed().mapIndexed { i, c ->
    (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> d / 10 + d % 10 } else it }
  }.sum() % 10 == 0

  private fun showColor() {
    (if (!isValid && wasEdited) errorColor else normalColor)?.let { super.setTextColor(it) }
  }

  fun requestFocus(showKeyboard: Boolean) {
    requestFocus()
    if (showKeyboard) context.getSystemService(InputMethodManager::class.java).showSoftInput(this, 0)
  }

  fun dismissKeyboard() {
    context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
  }

  /** Empties the input and forgets that it was edited or focused. */
  fun clear() {
    wasEdited = false
    wasFocused = false
    setText("")
  }

  fun setTextColor(color: String) {
    normalColor = color.toColor() ?: return
    showColor()
  }

  fun setErrorTextColor(color: String) {
    errorColor = color.toColor() ?: return
    showColor()
  }

  fun setHintTextColor(color: String) {
    color.toColor()?.let { setHintTextColor(it) }
  }

  fun setTextSize(size: Int) = setTextSize(size.toFloat())

  fun setCursorColor(color: String) {
    color.toColor()?.let { textCursorDrawable = GradientDrawable().apply { setColor(it); setSize(2, 0) } }
  }

  fun setFont(font: Typeface) {
    typeface = font
  }

  fun setHintText(text: String) {
    hint = text
  }

  internal fun applyPadding(left: Int?, top: Int?, right: Int?, bottom: Int?) =
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)
}

/** The message of the first invalid input; with ignoreUneditedFields only inputs both edited and focused count. */
internal fun errorMessage(inputs: Collection<CardFieldInput>, ignoreUneditedFields: Boolean) = inputs.firstOrNull {
  it.state.run { !isValid && (!ignoreUneditedFields || (wasEdited && wasFocused)) }
}?.errorMessage ?: ""

internal fun String?.toColor() = if (isNullOrEmpty()) null else Color.parseColor(this)

internal fun View.setBackgroundStyle(backgroundColor: String?, borderColor: String?, borderWidth: Float?, cornerRadius: Float?) {
  background = GradientDrawable().apply {
    backgroundColor.toColor()?.let { setColor(it) }
    setStroke(borderWidth?.toInt() ?: 0, borderColor.toColor() ?: Color.TRANSPARENT)
    this.cornerRadius = cornerRadius ?: 0f
  }
}
