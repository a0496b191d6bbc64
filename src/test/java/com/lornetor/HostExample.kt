package com.lornetor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start example: loads the package, mounts both views, types into them and prints what JS gets. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() = with(Host()) {
    val card = mount("PaymentCardDetailsView", 2)
    val cvv = mount("PaymentCardCvvView", 4)
    type(input(card, 0), "4242424242424242")
    type(input(card, 1), "12/30")
    type(input(card, 2), "123")
    println("createPaymentMethod, postal code empty: " + call(module::createPaymentMethod, 2))
    type(input(card, 3), "10001")
    println("createPaymentMethod: " + call(module::createPaymentMethod, 2))
    type(input(cvv), "987")
    println("createCvvUpdateToken: " + call(module::createCvvUpdateToken, 4))
    events.forEach { println("${it.first} ${it.second}") }
  }
}
