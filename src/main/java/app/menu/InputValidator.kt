/*
 * Checks a merchant's email, phone number and shop name. Each check returns ValidationResult.Valid
 * or an InvalidResult that holds a message for the user. Each method trims its input and runs its
 * checks in a fixed order, returning at the first failure, so only one message comes back. The
 * private blocklists are fixed sets. They are compared against lowercased, letters-only or
 * digits-only forms of the input.
 */
package app.menu

import java.util.Locale

object InputValidator {

    private val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    
    private val blockedLocalParts = setOf(
        "test", "demo", "sample", "dummy", "fake", "temp", "asdf", "qwerty", "admin", "noreply"
    )
    
    private val disposableDomains = setOf(
        "tempmail.com", "temp-mail.org", "10minutemail.com", "mailinator.com", "guerrillamail.com",
        "guerrillamailblock.com", "yopmail.com", "throwawaymail.com", "sharklasers.com",
        "dispostable.com", "trashmail.com", "getnada.com", "fakemailgenerator.com",
        "crazymailing.com", "nada.ltd", "mohmal.com", "inboxkitten.com"
    )

    private val blockedShopNames = setOf(
        "test", "testing", "tester", "demo", "sample", "dummy", "trial",
        "asdf", "qwerty", "abc", "null", "admin", "shop", "my shop", "store", "my store", "none"
    )

    /** Owner names that are placeholders rather than a person's name (sign-up rejects them). */
    val placeholderOwnerNames = setOf(
        "owner", "proprietor", "name", "test", "admin", "user", "shop owner", "my name", "none"
    )

    private val fakePhoneNumbers = setOf(
        "9638527410", "963852741", "1472583690", "147258369",
        "1234567890", "0123456789", "9876543210", "0987654321",
        "1122334455", "5544332211"
    )

    fun validateEmail(raw: String): ValidationResult {
        // Lowercasing comes first, so the blocklists below only need lowercase entries.
        val clean = raw.trim().lowercase(Locale.ROOT)
        if (clean.isBlank()) {
            return InvalidResult("Please enter your email address.")
        }
        if (!emailPattern.matches(clean)) {
            return InvalidResult("Please enter a valid email address (e.g. name@example.com).")
        }
        val parts = clean.split("@")
        if (parts.size != 2) {
            return InvalidResult("Please enter a valid email address.")
        }
        val localPart = parts[0]
        val domain = parts[1]
        
        // Stripping non-letters catches variants such as "test.123" or "demo_1", which reduce to
        // "test" and "demo". "t3st" becomes "tst" and passes.
        val onlyLetters = localPart.filter { it.isLetter() }
        if (localPart in blockedLocalParts || onlyLetters in blockedLocalParts) {
            return InvalidResult("Test or dummy email addresses are not accepted. Please use your genuine business email.")
        }
        
        // Only an exact domain match is rejected, so "x.mailinator.com" is not in the set.
        if (domain in disposableDomains) {
            return InvalidResult("Temporary or disposable email domains are not allowed. Please use your permanent email.")
        }
        
        return ValidationResult.Valid
    }

    fun validatePhone(rawPhone: String, countryCodePrefix: String): ValidationResult {
        val cleanPhone = rawPhone.trim()
        if (cleanPhone.isBlank()) {
            return InvalidResult("Please enter your contact phone number.")
        }
        
        val cleanDigitsOnly = cleanPhone.filter { it.isDigit() }
        // Indian specification handling
        val isIndian = countryCodePrefix.contains("+91") || cleanPhone.startsWith("+91")
        
        if (isIndian) {
            // A 12-digit string starting with 91 is a number that includes the country code: "+91
            // 98765 43210" gives "919876543210" and then "9876543210".
            val rawLocal = if (cleanDigitsOnly.length == 12 && cleanDigitsOnly.startsWith("91")) {
                cleanDigitsOnly.substring(2)
            } else {
                cleanDigitsOnly
            }
            
            if (rawLocal.length != 10) {
                return InvalidResult("Indian mobile number must be exactly 10 digits.")
            }
            
            val firstDigit = rawLocal.firstOrNull()
            if (firstDigit == null || firstDigit !in '6'..'9') {
                return InvalidResult("Indian mobile number must start with 6, 7, 8, or 9.")
            }
            
            val allSame = rawLocal.all { it == rawLocal.first() }
            if (allSame) {
                return InvalidResult("Please enter a valid phone number, not repeated digits.")
            }
            
            // The prefix test runs both ways, so "9638527419" is rejected because it starts with
            // the listed "963852741".
            for (fake in fakePhoneNumbers) {
                if (rawLocal.startsWith(fake) || fake.startsWith(rawLocal)) {
                    return InvalidResult("Please enter a genuine merchant contact phone number.")
                }
            }
        } else {
            // Spaces, dashes and other non-digits are ignored, so only the digit count must fall
            // within 7–15.
            if (cleanDigitsOnly.length < 7 || cleanDigitsOnly.length > 15) {
                return InvalidResult("Please enter a valid phone number (7 to 15 digits).")
            }
            // Because of the length check there are at least seven digits, so first() always has
            // an element.
            val allSame = cleanDigitsOnly.all { it == cleanDigitsOnly.first() }
            if (allSame) {
                return InvalidResult("Please enter a valid phone number, not repeated digits.")
            }
        }
        return ValidationResult.Valid
    }

    fun validateShopName(rawName: String): ValidationResult {
        val cleanName = rawName.trim()
        if (cleanName.isBlank()) {
            return InvalidResult("Please enter your shop or business name.")
        }
        if (cleanName.length < 3) {
            return InvalidResult("Shop name must be at least 3 characters long.")
        }
        // "A1!" passes the length check but has one letter, so it fails here.
        if (cleanName.count { it.isLetter() } < 2) {
            return InvalidResult("Shop name must contain genuine business lettering.")
        }
        // The whole trimmed name must match a listed name, ignoring case: "My Shop" is rejected
        // but "My Shop 2" passes.
        if (cleanName.lowercase(Locale.ROOT) in blockedShopNames) {
            return InvalidResult("Please enter your genuine store or shop name.")
        }
        return ValidationResult.Valid
    }
}
