/*
 * Drives each view the way JS would, through a Host that mounts the card form under tag 2 and the
 * CVV field under tag 4: setting props, sending commands, typing and calling module methods.
 * Assertions read the recorded events, the Android inputs or the promise outcomes. The last three
 * tests check the message, rejection-code and font-weight rules without views.
 */
package com.lornetor

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.lornetor.data.CustomErrorMessages
import com.lornetor.data.FontWeight
import com.lornetor.extensions.rejectException
import com.olo.olopay.data.*
import com.olo.olopay.exceptions.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A test for each prop group, event, command and module method, through the host example, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class PaymentCardTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own Host, Activity and event
   * list.
   */
  private val host = Host()
  private val card = host.mount("PaymentCardDetailsView", 2)
  private val cvv = host.mount("PaymentCardCvvView", 4)

  /**
   * Text i goes to input i, so typeCard(a, b) fills the number and the expiration and leaves cvv
   * and postal code untouched.
   */
  private fun typeCard(vararg texts: String) = texts.forEachIndexed { i, text -> host.type(host.input(card, i), text) }

  private fun errors(event: String) = host.last(event).getMap("errors")!!

  @Test
  fun load() {
    assertEquals("PaymentCardModule", host.module.name)
    assertEquals(
      setOf("onCardChangeEvent", "onFocusEvent", "onFocusFieldEvent", "onBlurEvent", "onCvvChangeEvent", "onCvvFocusEvent", "onCvvBlurEvent"),
      host.managers.values.flatMap { it.exportedCustomDirectEventTypeConstants!!.keys }.toSet()
    )
    (card.parent as ViewGroup).removeView(card)
    // The form is detached first; moving its left edge changes its width, and one frame later the
    // width must equal the measured width again.
    card.left = 9
    host.frame()
    assertEquals(card.measuredWidth, card.width)
    // A later change to the right edge must still hold after the next frame, leaving right at 1.
    card.right = 1
    host.frame()
    assertEquals(1, card.right)
  }

  @Test
  fun cardFormProps() {
    host.setProps(
      card, "enabled" to false, "postalCodeEnabled" to false, "placeholders" to JavaOnlyMap.of("number", "Number"),
      "cardStyles" to JavaOnlyMap.of("textColor", "#ff0000")
    )
    assertFalse(host.input(card).isEnabled)
    assertEquals("Number", host.input(card).hint)
    assertEquals(Color.RED, host.input(card).currentTextColor)
    assertEquals(View.GONE, host.input(card, 3).visibility)
    // With the postal code hidden, the number, expiration and CVV alone must make the form valid.
    typeCard("4242424242424242", "12/30", "123")
    assertTrue(host.last("onCardChangeEvent").getBoolean("isValid"))
  }

  @Test
  fun cardChangeEvent() {
    host.setProps(card, "customErrorMessages" to JavaOnlyMap.of("number", JavaOnlyMap.of("invalidError", "Bad number")))
    // This number differs from 4242424242424242 only in its last digit, so it fails the Luhn check
    // while its cardType is still Visa.
    typeCard("4242424242424241")
    val event = host.last("onCardChangeEvent")
    assertEquals("Visa", event.getString("cardType"))
    assertEquals("Bad number", errors("onCardChangeEvent").getString("editedFieldsError"))
    // All four fields are listed in form order, including the three that are still empty.
    assertEquals(listOf("number", "expiration", "cvv", "postalCode"), event.getArray("invalidFields")!!.toArrayList())
    assertEquals(listOf("expiration", "cvv", "postalCode"), event.getArray("emptyFields")!!.toArrayList())
    typeCard("4242424242424242", "12/30", "123", "10001")
    // A fully valid form must send only isValid and cardType, with no field lists or errors.
    assertEquals(JavaOnlyMap.of("isValid", true, "cardType", "Visa"), host.last("onCardChangeEvent"))
  }

  @Test
  fun cardFocus() {
    host.command(card, "requestFocus", "expiration", true)
    host.command(card, "requestFocus", "cvv", false)
    host.command(card, "clearFocus")
    // Change events are filtered out. onFocusEvent appears once although two fields gain focus,
    // and each field focus adds one onFocusFieldEvent.
    assertEquals(
      listOf("onFocusEvent", "onFocusFieldEvent", "onFocusFieldEvent", "onBlurEvent"),
      host.events.map { it.first }.filter { it != "onCardChangeEvent" }
    )
    assertEquals("cvv", host.last("onFocusFieldEvent").getString("focusedField"))
  }

  @Test
  fun cardClear() {
    typeCard("4242424242424242", "12/30")
    host.command(card, "clear")
    assertEquals("", host.input(card).text.toString())
    assertEquals(4, host.last("onCardChangeEvent").getArray("emptyFields")!!.size())
  }

  @Test
  fun createPaymentMethod() {
    typeCard("4242424242424242", "12/30", "123", "10001")
    // call runs the main looper until it is idle, so the module's coroutine can settle the
    // promise; "unsettled" would mean it never did.
    val (outcome, method) = host.call(host.module::createPaymentMethod, 2)
    assertEquals("resolved", outcome)
    // The month and year are expected back as the doubles 12.0 and 2030.0; the stub input reads
    // "12/30" as month 12 and year 2000 + 30.
    assertEquals(listOf("4242", "Visa", 12.0, 2030.0, "10001"), listOf("last4", "cardType", "expMonth", "expYear", "postalCode").map {
      method!!.toHashMap()[it]
    })
    // Only the first two inputs change, so the expiration becomes January 2020, already past,
    // while the other fields stay valid.
    typeCard("4242424242424242", "01/20")
    assertEquals(
      "rejected" to JavaOnlyMap.of("code", "InvalidExpiration", "message", "Expiration date is invalid"),
      host.call(host.module::createPaymentMethod, 2)
    )
  }

  @Test
  fun cvvProps() {
    host.setProps(
      cvv, "enabled" to false, "placeholder" to "Code", "cvvStyles" to JavaOnlyMap.of("textAlign", "center"),
      "customErrorMessages" to JavaOnlyMap.of("emptyError", "Enter the code")
    )
    assertFalse(host.input(cvv).isEnabled)
    assertEquals("Code", host.input(cvv).hint)
    assertEquals(Gravity.CENTER, host.input(cvv).gravity)
    // Nothing was typed, yet a change event carrying the custom empty error as allFieldsError must
    // already have been sent.
    assertEquals("Enter the code", errors("onCvvChangeEvent").getString("allFieldsError"))
  }

  @Test
  fun cvvEvents() {
    host.type(host.input(cvv), "12")
    host.command(cvv, "clearFocus")
    assertTrue(host.last("onCvvFocusEvent").getBoolean("isFocused"))
    assertFalse(host.last("onCvvChangeEvent").getBoolean("isValid"))
    // After clearFocus the field is no longer focused but counts as edited and focused before, so
    // both messages are set.
    assertEquals(
      JavaOnlyMap.of("isValid", false, "isFocused", false, "isEmpty", false, "wasEdited", true, "wasFocused", true, "errors",
        JavaOnlyMap.of("editedFieldsError", "CVV is invalid", "allFieldsError", "CVV is invalid")),
      host.last("onCvvBlurEvent")
    )
  }

  @Test
  fun cvvCommands() {
    host.command(cvv, "requestFocus", true)
    assertTrue(host.input(cvv).isFocused)
    host.type(host.input(cvv), "123")
    host.command(cvv, "clear")
    assertEquals("", host.input(cvv).text.toString())
    // clear must also reset wasEdited, so the change event it causes reports a field that was
    // never edited.
    assertFalse(host.last("onCvvChangeEvent").getBoolean("wasEdited"))
  }

  @Test
  fun createCvvUpdateToken() {
    host.type(host.input(cvv), "")
    assertEquals("rejected" to JavaOnlyMap.of("code", "InvalidCVV", "message", "CVV is missing"), host.call(host.module::createCvvUpdateToken, 4))
    host.type(host.input(cvv), "123")
    // The stub API gives random ids that start with cvv_, so only the prefix is checked.
    assertTrue(host.call(host.module::createCvvUpdateToken, 4).second!!.getString("id")!!.startsWith("cvv_"))
  }

  @Test
  fun customErrorMessageRules() {
    // The arguments follow CardFieldInput.state: invalid, empty as given, not focused, edited and
    // focused.
    fun state(isEmpty: Boolean) = CardFieldState(false, isEmpty, false, true, true)
    val messages = CustomErrorMessages(JavaOnlyMap.of(
      "number", JavaOnlyMap.of("invalidError", "Bad number", "unsupportedCardError", "Unsupported"),
      "cvv", JavaOnlyMap.of("emptyError", "No CVV", "invalidError", "Bad CVV")
    ))
    // Cvv comes first in this map, but the number is checked first and wins with its invalidError,
    // since the brand is known.
    assertEquals("Bad number", messages.getCustomErrorMessage(mapOf(CardField.Cvv to state(true), CardField.CardNumber to state(false)), CardBrand.Visa))
    assertEquals("Unsupported", messages.getCustomErrorMessage(mapOf(CardField.CardNumber to state(false)), CardBrand.Unknown))
    assertEquals("No CVV", messages.getCustomErrorMessage(mapOf(CardField.Cvv to state(true)), CardBrand.Visa))
    // The number has no emptyError here, so an empty number gives null rather than falling back to
    // invalidError.
    assertNull(messages.getCustomErrorMessage(mapOf(CardField.CardNumber to state(true)), CardBrand.Visa))
    assertNull(messages.getCustomErrorMessage(mapOf(CardField.Expiration to state(false)), CardBrand.Visa))
  }

  @Test
  fun rejectExceptionCodes() {
    fun reject(e: OloPayException): Any? {
      var result: Any? = null
      PromiseImpl({}, { result = it[0] }).rejectException(e)
      return result
    }
    assertEquals(JavaOnlyMap.of("code", "InvalidExpiration", "message", "Expired"), reject(CardException(CardErrorType.InvalidExpYear, "Expired")))
    assertEquals(JavaOnlyMap.of("code", "ConnectionError", "message", "Unexpected error occurred"), reject(ApiConnectionException(null)))
    // The base OloPayException matches none of the specific types and falls back to generalError.
    assertEquals(listOf("ApiError", "InvalidRequest", "RateLimitError", "generalError"),
      listOf(ApiException(""), InvalidRequestException(""), RateLimitException(""), OloPayException("")).map { (reject(it) as JavaOnlyMap).getString("code") })
  }

  @Test
  fun fontWeightFallsBackToRegular() {
    assertEquals(FontWeight.SemiBold, FontWeight.convertFrom("600"))
    listOf(null, "bold", "normal").forEach { assertEquals(FontWeight.Regular, FontWeight.convertFrom(it)) }
  }
}
