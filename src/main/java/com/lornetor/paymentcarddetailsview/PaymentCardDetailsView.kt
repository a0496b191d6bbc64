/*
 * A React Native view that wraps a single-line card input control. Props from JS, such as
 * placeholders, styles, custom error messages and enabled flags, are forwarded to the inner
 * control. The view registers itself as the control's CardInputListener, and turns input and focus
 * callbacks into events sent back to JS. _focusedField tracks focus between callbacks, so that a
 * focus-received event fires only when focus arrives from nowhere. createPaymentMethod reads
 * params from the control and settles a Promise. A frame callback started in init keeps measuring
 * and laying out the view tree by hand.
 */
package com.lornetor.paymentcarddetailsview

import android.os.Build
import android.util.AttributeSet
import android.graphics.Typeface
import android.view.Choreographer
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.olo.olopay.api.OloPayAPI
import com.olo.olopay.controls.PaymentCardDetailsSingleLineView
import com.olo.olopay.controls.callbacks.CardInputListener
import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState
import com.olo.olopay.exceptions.OloPayException
import com.lornetor.R
import com.lornetor.data.CustomErrorMessages
import com.lornetor.data.FontWeight
import com.lornetor.events.CardDetailsChangedEvent
import com.lornetor.events.FocusClearedEvent
import com.lornetor.events.FocusFieldEvent
import com.lornetor.events.FocusReceivedEvent
import com.lornetor.extensions.toMap
import com.lornetor.extensions.rejectException
import com.lornetor.extensions.getString
import com.lornetor.extensions.getNullableInt
import com.lornetor.extensions.getNullableString
import com.lornetor.extensions.getBoolean

class PaymentCardDetailsView @JvmOverloads constructor(
  context: ThemedReactContext, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CardInputListener {
  /**
   * Assigned in init right after inflation, so every later member can use it.
   */
  private lateinit var _cardDetails: PaymentCardDetailsSingleLineView
  /**
   * Last field reported as focused, or null when focus was cleared; compared in onFocusChange to
   * detect the first gain of focus.
   */
  private var _focusedField: CardField? = null
  /**
   * Stays null until JS supplies messages; while null, getErrorMessage uses the control's own
   * message.
   */
  private var _customErrorMessages: CustomErrorMessages? = null

  /**
   * The cast holds because the constructor only accepts a ThemedReactContext.
   */
  private val reactContext: ThemedReactContext
    get() = context as ThemedReactContext

  private val surfaceId: Int
    get() = UIManagerHelper.getSurfaceId(reactContext)

  init {
    // Inflation must come first, since findViewById below looks up the inner control in the
    // inflated layout.
    inflate(context, R.layout.paymentcarddetailsview, this)

    _cardDetails = findViewById(R.id.single_line_card)
    _cardDetails.setCardInputListener(this)

    setupLayout()
  }

  /**
   * Only the inner control is toggled; super.setEnabled is not called, so this layout's own
   * enabled flag is unchanged.
   */
  override fun setEnabled(enabled: Boolean) {
    _cardDetails.setEnabled(enabled)
  }

  fun setPostalCodeEnabled(enabled: Boolean) {
    _cardDetails.setPostalCodeEnabled(enabled)
  }

  fun setCustomErrorMessages(customErrorMessages: ReadableMap) {
    _customErrorMessages = CustomErrorMessages(customErrorMessages)
  }

  fun requestFocusFromJS(field: CardField, showKeyboard: Boolean) {
    _cardDetails.requestFocus(field, showKeyboard)
  }

  fun clearFocusFromJS() {
    _cardDetails.dismissKeyboard()
  }

  fun clearCardDetails() {
    _cardDetails.clearFields()
  }

  /**
   * An empty or missing entry is treated as not provided and leaves the current hint as it is. For
   * example, {"cvv": ""} changes no hint.
   */
  fun setPlaceholders(placeholders: ReadableMap) {
    val number = placeholders.getString("number", "")
    val expiration = placeholders.getString("expiration", "")
    val cvv = placeholders.getString("cvv", "")
    val postalCode = placeholders.getString("postalCode", "")

    if (number.isNotEmpty()) {
      _cardDetails.setHintText(CardField.CardNumber, number)
    }
    if (cvv.isNotEmpty()) {
      _cardDetails.setHintText(CardField.Cvv, cvv)
    }
    if (expiration.isNotEmpty()) {
      _cardDetails.setHintText(CardField.Expiration, expiration)
    }
    if (postalCode.isNotEmpty()) {
      _cardDetails.setHintText(CardField.PostalCode, postalCode)
    }
  }

  fun setCardStyles(cardStyles: ReadableMap) {
    val borderWidth = cardStyles.getNullableInt("borderWidth")
    val backgroundColor = cardStyles.getNullableString("backgroundColor")
    val borderColor = cardStyles.getNullableString("borderColor")
    val cornerRadius = cardStyles.getNullableInt("cornerRadius")
    val cursorColor = cardStyles.getString("cursorColor", "")
    val errorTextColor = cardStyles.getString("errorTextColor", "")
    val fontFamily = cardStyles.getNullableString("fontFamily")
    val fontWeight = cardStyles.getNullableString("fontWeight")
    val placeholderColor = cardStyles.getString("placeholderColor", "")
    val italic = cardStyles.getBoolean("italic", false)
    val textPaddingLeft = cardStyles.getNullableInt("textPaddingLeft")
    val textPaddingRight = cardStyles.getNullableInt("textPaddingRight")
    val fontSize = cardStyles.getNullableInt("fontSize")
    val textColor = cardStyles.getString("textColor", "")

    // Below API 27 these three colors are skipped entirely; on API 27+ empty strings are passed
    // through unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      _cardDetails.setTextColor(textColor)
      _cardDetails.setErrorTextColor(errorTextColor)
      _cardDetails.setHintTextColor(placeholderColor)
    }

    if (fontSize != null) {
      _cardDetails.setTextSize(fontSize)
    }

    // Applied only when a color was given and the device runs API 29 or higher.
    if (cursorColor.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      _cardDetails.setCursorColor(cursorColor)
    }

    if (!(fontFamily.isNullOrEmpty() && fontWeight.isNullOrEmpty() && cardStyles.hasKey("italic"))) {
      val fontWeightValue = FontWeight.convertFrom(fontWeight).value
      // For example, italic true with a weight at or above Bold gives BOLD_ITALIC, while italic
      // true with a lighter weight gives ITALIC.
      val typefaceStyle = when {
        italic && fontWeightValue >= FontWeight.Bold.value -> Typeface.BOLD_ITALIC
        italic -> Typeface.ITALIC
        fontWeightValue >= FontWeight.Bold.value -> Typeface.BOLD
        else -> Typeface.NORMAL
      }

      var typeface: Typeface = if (!fontFamily.isNullOrEmpty()) {
        Typeface.create(fontFamily, typefaceStyle)
      } else {
        Typeface.create(Typeface.DEFAULT, typefaceStyle)
      }

      // On API 28+ the typeface is rebuilt with the exact numeric weight, so weights between
      // normal and bold are kept rather than collapsed into the two-way style above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        typeface = Typeface.create(typeface, fontWeightValue, italic)
      }

      _cardDetails.setFont(typeface)
    }
    // Top and bottom padding are always passed as null; left and right may be null when absent
    // from the map.
    _cardDetails.setCardPadding(textPaddingLeft, null, textPaddingRight, null)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      _cardDetails.setCardBackgroundStyle(
        backgroundColor,
        borderColor,
        borderWidth?.toFloat(),
        cornerRadius?.toFloat()
      )
    }
  }

  /**
   * Each branch settles the promise once; only OloPayException is turned into a rejection, and
   * other exceptions propagate to the caller.
   */
  suspend fun createPaymentMethod(promise: Promise) {
    val cardParams = _cardDetails.paymentMethodParams
    if (cardParams == null) {
      // Uses the submit-time message, which counts unedited fields too, and substitutes generic
      // text when that message is empty.
      val message = getErrorMessage(false).ifEmpty {
        "Unable to get card params: Card is not valid"
      }
      promise.reject(errorCode, message)
    } else {
      try {
        val result = OloPayAPI().createPaymentMethod(context, cardParams)
        promise.resolve(result.toMap())
      } catch (ex: OloPayException) {
        promise.rejectException(ex)
      }
    }
  }

  /**
   * Both parameters are ignored; the emitted event rereads the current states from the control.
   */
  override fun onInputChanged(
    isValid: Boolean,
    fieldStates: Map<CardField, ICardFieldState>
  ) {
    emitCardDetailsChangedEvent()
  }

  override fun onFocusChange(
    field: CardField?,
    fieldStates: Map<CardField, ICardFieldState>
  ) {
    // The details event is sent before any focus event for the same callback.
    emitCardDetailsChangedEvent()

    if (field == null) {
      _focusedField = null
      FocusClearedEvent(surfaceId, id).emit(reactContext)
    } else {
      // For example, moving from CardNumber to Cvv emits only FocusFieldEvent(Cvv), because
      // _focusedField is already non-null.
      if (_focusedField == null) {
        FocusReceivedEvent(surfaceId, id).emit(reactContext)
      }
      _focusedField = field
      FocusFieldEvent(surfaceId, id, field).emit(reactContext)
    }
  }

  private fun emitCardDetailsChangedEvent() {
    // The live message ignores fields not yet edited and focused; the submit message counts every
    // invalid field.
    val errorMessage: String = getErrorMessage(true)
    val submitErrorMessage: String = getErrorMessage(false)

    CardDetailsChangedEvent(
      surfaceId,
      id,
      _cardDetails.fieldStates,
      _cardDetails.isValid,
      errorMessage,
      submitErrorMessage,
      _cardDetails.cardBrand,
    ).emit(reactContext)
  }

  private fun getErrorMessage(ignoreUneditedFields: Boolean): String {
    // Returns an empty string when the card is valid or the control reports no message for this
    // mode.
    if (_cardDetails.isValid || !_cardDetails.hasErrorMessage(ignoreUneditedFields)) return ""

    val errorFields = getErrorFields(ignoreUneditedFields)
    val fallbackErrorMessage = _cardDetails.getErrorMessage(ignoreUneditedFields)
    val cardBrand = _cardDetails.cardBrand

    // A non-null custom message takes priority over the control's own message.
    return _customErrorMessages?.getCustomErrorMessage(errorFields, cardBrand) ?: fallbackErrorMessage
  }

  private fun getErrorFields(ignoreUneditedFieldErrors: Boolean): Map<CardField, ICardFieldState> {
    val fieldStates = _cardDetails.fieldStates
    return if (ignoreUneditedFieldErrors) {
      fieldStates.filter { entry ->
        val fieldState = entry.value
        // A field counts only if it is invalid and the user has both edited and focused it.
        !fieldState.isValid && fieldState.wasEdited && fieldState.wasFocused
      }
    } else {
      fieldStates.filter { entry ->
        val fieldState = entry.value
        !fieldState.isValid
      }
    }
  }

  private val errorCode: String
    get() {
      val invalidFields = _cardDetails.fieldStates.filterValues { !it.isValid }.keys

      // The checks are ordered, so the first match wins. For example, an invalid number and an
      // invalid CVV give "InvalidNumber"; no invalid field gives "generalError".
      return when {
        invalidFields.contains(CardField.CardNumber) -> "InvalidNumber"
        invalidFields.contains(CardField.Expiration) -> "InvalidExpiration"
        invalidFields.contains(CardField.Cvv) -> "InvalidCVV"
        invalidFields.contains(CardField.PostalCode) -> "InvalidPostalCode"
        else -> "generalError"
      }
    }

  // Measures and lays out this view and the card input's children on every frame
  private fun setupLayout() {
    // The callback reposts itself through this view at the end of every frame, so the manual measure
    // and layout pass runs while this view is attached.
    Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
      override fun doFrame(frameTimeNanos: Long) {
        manuallyLayoutView(this@PaymentCardDetailsView)
        manuallyLayoutView(_cardDetails)
        _cardDetails.children.forEach { view -> manuallyLayoutView(view) }

        // Runs global layout listeners after the manual pass, so they see the updated sizes.
        viewTreeObserver.dispatchOnGlobalLayout()
        // The frame time from the first frame is passed again on every repost, not the current
        // frame's time.
        postOnAnimation { doFrame(frameTimeNanos) }
      }
    })
  }

  /**
   * Each view is measured at exactly this view's measured width and height, children included. Its
   * left and top are kept, and only its right and bottom edges change.
   */
  private fun manuallyLayoutView(view: View) {
    view.measure(
      MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    )
    view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
  }
}
