/*
 * Wraps the Olo Pay CVV input in a React Native view: it inflates the layout, receives input and
 * focus callbacks, and emits them as events carrying the field state and two error strings.
 * JS-facing methods set styles, placeholder, custom messages and focus, and createCvvUpdateToken
 * settles a promise with a token. Each error string is built by getErrorMessage, so custom
 * messages set earlier can replace the SDK text in later events.
 */
package com.lornetor.paymentcardcvvview

import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.olo.olopay.api.OloPayAPI
import com.olo.olopay.controls.callbacks.CvvInputListener
import com.olo.olopay.data.CardField
import com.olo.olopay.data.ICardFieldState
import com.olo.olopay.exceptions.OloPayException
import com.lornetor.R
import com.lornetor.data.CustomErrorMessages
import com.lornetor.data.FontWeight
import com.lornetor.extensions.getBoolean
import com.lornetor.extensions.getNullableInt
import com.lornetor.extensions.getNullableString
import com.lornetor.extensions.getString
import com.lornetor.extensions.rejectException
import com.lornetor.extensions.toMap
import com.lornetor.paymentcardcvvview.events.CvvDetailsChangedEvent
import com.lornetor.paymentcardcvvview.events.CvvFocusClearedEvent
import com.lornetor.paymentcardcvvview.events.CvvFocusReceivedEvent

internal class PaymentCardCvvView @JvmOverloads constructor(
  context: ThemedReactContext, attrs: AttributeSet? = null
): ConstraintLayout(context, attrs), CvvInputListener {
  /**
   * Null until setCustomErrorMessages runs; while it is null, getErrorMessage returns the SDK's
   * own message.
   */
  private var _customErrorMessages: CustomErrorMessages? = null
  private val _cvvDetails: com.olo.olopay.controls.PaymentCardCvvView

  init {
    inflate(context, R.layout.rnsdk_cvv_view, this)
    _cvvDetails = findViewById(R.id.rn_cvv_view)
    _cvvDetails.setCvvInputListener(this)

    viewTreeObserver.addOnGlobalLayoutListener {
      requestLayout()
    }
  }

  private val reactContext: ThemedReactContext
    get() = context as ThemedReactContext

  private val surfaceId: Int
    get() = UIManagerHelper.getSurfaceId(reactContext)

  override fun setEnabled(enabled: Boolean) {
    _cvvDetails.isEnabled = enabled
  }

  suspend fun createCvvUpdateToken(promise: Promise) {
    val cvvParams = _cvvDetails.cvvTokenParams

    // Null params mean no usable CVV; the rejection reuses the all-fields error text, which is ""
    // when the field has no error message.
    if (cvvParams == null) {
      promise.reject(
        "InvalidCVV",
        getErrorMessage(false)
      )

      return
    }

    try {
      val token = OloPayAPI().createCvvUpdateToken(context, cvvParams)
      promise.resolve(token.toMap())
    } catch (e: OloPayException) {
      promise.rejectException(e)
    }
  }

  fun requestFocusFromJS(showKeyboard: Boolean) {
    _cvvDetails.requestFocus(showKeyboard)
  }

  fun clearFocusFromJS() {
    _cvvDetails.dismissKeyboard()
  }

  fun clearCvvDetails() {
    _cvvDetails.clear()
  }

  override fun onInputChanged(state: ICardFieldState) {
    // The first string asks for errors ignoring unedited fields and the second covers all fields,
    // so the two can differ before the user has typed.
    val editedFieldsError = getErrorMessage(true)
    val allFieldsError = getErrorMessage(false)
    CvvDetailsChangedEvent(surfaceId, id, state, editedFieldsError, allFieldsError).emit(reactContext)
  }

  override fun onFocusChange(state: ICardFieldState) {
    val editedFieldsError = getErrorMessage(true)
    val allFieldsError = getErrorMessage(false)
    if (state.isFocused) {
      CvvFocusReceivedEvent(
        surfaceId,
        id,
        state,
        editedFieldsError,
        allFieldsError
      ).emit(reactContext)
    } else {
      CvvFocusClearedEvent(
        surfaceId,
        id,
        state,
        editedFieldsError,
        allFieldsError
      ).emit(reactContext)
    }
  }

  fun setCustomErrorMessages(customErrorMessages: ReadableMap) {
    val invalidError = customErrorMessages.getNullableString("invalidError")
    val emptyError = customErrorMessages.getNullableString("emptyError")

    _customErrorMessages = CustomErrorMessages(invalidError, emptyError)
    // Emits a change event right away so JS gets error strings rebuilt with the new custom
    // messages without waiting for user input.
    onInputChanged(_cvvDetails.fieldState)
  }

  fun setCvvStyles(cvvStyles: ReadableMap) {
    val borderWidth = cvvStyles.getNullableInt("borderWidth")
    val backgroundColor = cvvStyles.getNullableString("backgroundColor")
    val borderColor = cvvStyles.getNullableString("borderColor")
    val borderRadius = cvvStyles.getNullableInt("cornerRadius")
    // Color keys default to "" rather than null; only the cursor color is skipped when empty,
    // while text, error and placeholder colors are passed on as given.
    val cursorColor = cvvStyles.getString("cursorColor", "")
    val errorColor = cvvStyles.getString("errorTextColor", "")
    val fontFamily = cvvStyles.getNullableString("fontFamily")
    val fontWeight = cvvStyles.getNullableString("fontWeight")
    val placeholderColor = cvvStyles.getString("placeholderColor", "")
    val fontStyleItalic = cvvStyles.getBoolean("italic", false)
    val paddingLeft: Int? = cvvStyles.getNullableInt("textPaddingLeft")
    val paddingRight: Int? = cvvStyles.getNullableInt("textPaddingRight")
    val fontSize = cvvStyles.getNullableInt("fontSize")
    val textColor = cvvStyles.getString("textColor", "")
    val textAlign = cvvStyles.getNullableString("textAlign")

    // Text colors are applied only on API 27 and above; on older devices these keys have no
    // effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      _cvvDetails.setTextColor(textColor)
      _cvvDetails.setErrorTextColor(errorColor)
      _cvvDetails.setHintTextColor(placeholderColor)
    }

    if (fontSize != null) {
      _cvvDetails.setTextSize(fontSize)
    }

    if (cursorColor.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      _cvvDetails.setCursorColor(cursorColor)
    }

    // The font is left untouched only when family and weight are empty and an italic flag is present
    if (!fontFamily.isNullOrEmpty() || !fontWeight.isNullOrEmpty() || !cvvStyles.hasKey("italic")) {
      // Example: weight "700" with italic true gives BOLD_ITALIC, "600" stays below Bold and gives
      // ITALIC, and an unknown weight counts as Regular (400).
      val fontWeightValue = FontWeight.convertFrom(fontWeight).value
      val typeface = if (fontStyleItalic) {
        if (fontWeightValue >= FontWeight.Bold.value) Typeface.BOLD_ITALIC else Typeface.ITALIC
      } else {
        if (fontWeightValue >= FontWeight.Bold.value) Typeface.BOLD else Typeface.NORMAL
      }

      var font = if (!fontFamily.isNullOrEmpty()) {
        Typeface.create(fontFamily, typeface)
      } else {
        Typeface.create(Typeface.DEFAULT, typeface)
      }

      // On API 28 and above the exact numeric weight is applied on top of the style, so "600" can
      // render semi-bold rather than only normal or bold.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        font = Typeface.create(font, fontWeightValue, fontStyleItalic)
      }

      _cvvDetails.setFont(font)
    }

    // Top and bottom padding are always passed as null; only left and right come from the styles
    // map.
    _cvvDetails.setCvvPadding(paddingLeft, null, paddingRight, null)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // Border width and radius arrive as whole numbers and are widened to Float; like the text
      // colors, the background style is set only on API 27 and above.
      _cvvDetails.setCvvBackgroundStyle(backgroundColor, borderColor, borderWidth?.toFloat(), borderRadius?.toFloat())
    }

    if (!textAlign.isNullOrEmpty()) {
      // "right" maps to END, which follows layout direction, and any value other than "center" or
      // "right" falls back to START.
      val alignment = when (textAlign) {
        "center" -> Gravity.CENTER
        "right" -> Gravity.END
        else -> Gravity.START
      }

      _cvvDetails.gravity = alignment
    }
  }

  fun setPlaceholder(placeholder: String) {
    _cvvDetails.setHintText(placeholder)
  }

  private fun getErrorMessage(ignoreUneditedFields: Boolean): String {
    var errorMessage = ""

    // Returns "" when the field is valid or the SDK has no message for it.
    if (!_cvvDetails.isValid && _cvvDetails.hasErrorMessage(ignoreUneditedFields)) {
      errorMessage = _cvvDetails.getErrorMessage(ignoreUneditedFields)
      val fieldStates = mapOf(
        Pair(CardField.Cvv, _cvvDetails.fieldState)
      )
      // Custom messages are looked up from a one-entry map keyed by the CVV field; a null result
      // keeps the SDK message.
      errorMessage = _customErrorMessages?.getCustomErrorMessage(fieldStates) ?: errorMessage
    }

    return errorMessage
  }
}
