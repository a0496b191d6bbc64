// Stand-in for the card SDK's data types (no registry serves the SDK): only what this project calls.
package com.olo.olopay.data

enum class CardField { CardNumber, Expiration, Cvv, PostalCode }

/** The brand is the first whose number prefix matches; Unknown matches none but the empty number. */
enum class CardBrand(val description: String, private val prefix: String, val numberLength: Int) {
  Visa("Visa", "4.*", 16),
  AmericanExpress("Amex", "3[47].*", 15),
  MasterCard("Mastercard", "(5[1-5]|2[2-7]).*", 16),
  Discover("Discover", "(6011|65).*", 16),
  Unknown("Unknown", "", 0);

  val cvvLength: Int
    get() = if (numberLength == 15) 4 else 3

  companion object {
    fun from(number: String) = entries.firstOrNull { number.matches(Regex(it.prefix)) } ?: Unknown
  }
}

interface ICardFieldState {
  val isValid: Boolean
  val isEmpty: Boolean
  val isFocused: Boolean
  val wasEdited: Boolean
  val wasFocused: Boolean
}

data class CardFieldState(
  override val isValid: Boolean,
  override val isEmpty: Boolean,
  override val isFocused: Boolean,
  override val wasEdited: Boolean,
  override val wasFocused: Boolean
) : ICardFieldState

enum class CardErrorType {
  InvalidNumber, InvalidExpMonth, InvalidExpYear, InvalidCVV, InvalidZip, ExpiredCard, CardDeclined,
  ProcessingError, UnknownCardError
}

class PaymentMethodParams(
  val number: String, val brand: CardBrand, val expMonth: Int, val expYear: Int, val cvv: String, val postalCode: String?
)

class CvvTokenParams(val cvv: String)

class PaymentMethod(
  val id: String, val last4: String, val cardType: CardBrand, val expMonth: Int, val expYear: Int, val postalCode: String?
)

class CvvUpdateToken(val id: String)
