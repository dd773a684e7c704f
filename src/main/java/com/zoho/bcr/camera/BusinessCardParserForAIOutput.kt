/*
 * Converts an optional AI card-details response into a BCRContact and passes it to the callback
 * before returning. Sections are read in a fixed order: name, companies, job titles, phones,
 * emails, websites, address, the two keyword lists, then social profiles. Each section fills the
 * matching contact list and also adds its non-blank values to a running text list, which finally
 * becomes contact.cardTextList. With a null response the contact gets an empty first and last
 * name, no entries, and an empty text list.
 */
package com.zoho.bcr.camera

import android.content.Context
import com.zoho.cardscanner.sync.api.models.APIBusinessCardDetailsResponse
import com.zoho.scanner.model.BCRContact
import com.zoho.scanner.model.Company
import com.zoho.scanner.model.Email
import com.zoho.scanner.model.Job
import com.zoho.scanner.model.Name
import com.zoho.scanner.model.Phone
import com.zoho.scanner.model.Social
import com.zoho.scanner.model.Website

object BusinessCardParserForAIOutput {

    fun parseCard(
        context: Context,
        businessCardDetailsResponse: APIBusinessCardDetailsResponse?,
        rawScannedText: String,
        onParseComplete: (BCRContact) -> Unit
    ) {
        val contact = BCRContact()
        val cardText = ArrayList<String>()

        // Null name parts become empty strings, so the name is always set; display is always empty
        // here.
        val contactName = Name(
            first = businessCardDetailsResponse?.personName?.firstName.orEmpty(),
            last = businessCardDetailsResponse?.personName?.lastName.orEmpty(),
            display = ""
        )
        contact.name = contactName
        // Only non-blank name parts reach the card text, first name before last name.
        businessCardDetailsResponse?.personName?.firstName?.takeIf { it.isNotBlank() }?.let(cardText::add)
        businessCardDetailsResponse?.personName?.lastName?.takeIf { it.isNotBlank() }?.let(cardText::add)

        // Every entry becomes a Company, including null or blank ones (stored as empty strings),
        // and duplicates are kept; only non-blank names go into the card text.
        businessCardDetailsResponse?.companyName?.forEach { name ->
            val company = Company(name.orEmpty())
            contact.company.add(company)
            if (!name.isNullOrBlank()) cardText.add(name)
        }

        businessCardDetailsResponse?.jobTitle?.forEach { title ->
            val job = Job(company_id = "", title = title.orEmpty())
            contact.job.add(job)
            if (!title.isNullOrBlank()) cardText.add(title)
        }

        businessCardDetailsResponse?.phoneNumber?.forEach { phone ->
            val type = when (phone?.type?.uppercase()) {
                "HOME" -> 1
                "MOBILE" -> 2
                "WORK" -> 3
                "FAX" -> 4
                "OTHER" -> 5
                else -> 5
            }
            val number = phone?.number.orEmpty()
            // The phone entry is added even when the number is blank; only the card text skips
            // blanks.
            contact.phone.add(Phone(type = type, number = number))
            if (number.isNotBlank()) cardText.add(number)
        }

        businessCardDetailsResponse?.emailId?.forEach { email ->
            val emailEntry = Email(email = email.orEmpty(), type = 3)
            contact.email.add(emailEntry)
            if (!email.isNullOrBlank()) cardText.add(email)
        }

        businessCardDetailsResponse?.website?.forEach { url ->
            val website = Website(url = url.orEmpty(), type = 3)
            contact.website.add(website)
            if (!url.isNullOrBlank()) cardText.add(url)
        }

        // Address is a single object, so at most one Address is added. Its extended field takes
        // the top-level fullAddress, which is therefore dropped whenever address is null.
        businessCardDetailsResponse?.address?.let { address ->
            val addressEntry = com.zoho.scanner.model.Address(
                city = address.city.orEmpty(),
                country = address.country.orEmpty(),
                state = address.state.orEmpty(),
                street = address.street.orEmpty(),
                zip = address.zipCode.orEmpty(),
                extended = businessCardDetailsResponse.fullAddress.orEmpty(),
                type = 3
            )
            contact.address.add(addressEntry)
            // Each non-blank part is added separately and without a duplicate check, so the card
            // text can repeat pieces that fullAddress already contains.
            listOf(
                address.city,
                address.country,
                address.state,
                address.street,
                address.zipCode,
                businessCardDetailsResponse.fullAddress
            ).forEach { value ->
                if (!value.isNullOrBlank()) cardText.add(value)
            }
        }

        // Keywords are trimmed and skipped when an exact, case-sensitive copy is already in the
        // card text. Earlier values were added untrimmed, so "Acme" is skipped after "Acme" but
        // kept after " Acme".
        businessCardDetailsResponse?.businessCardKeywords?.forEach { keyword ->
            val trimmed = keyword?.trim()
            if (!trimmed.isNullOrBlank() && !cardText.contains(trimmed)) cardText.add(trimmed)
        }

        businessCardDetailsResponse?.otherKeywords?.forEach { keyword ->
            val trimmed = keyword?.trim()
            if (!trimmed.isNullOrBlank() && !cardText.contains(trimmed)) cardText.add(trimmed)
        }

        // Unlike the other sections, a social entry with a blank id is dropped entirely. "twitter"
        // in any case maps to 1, and every other platform, including null, maps to 2.
        businessCardDetailsResponse?.socialMedia?.forEach { social ->
            val type = when (social?.socialPlatform?.uppercase()) {
                "TWITTER" -> 1
                else -> 2
            }
            val value = social?.socialId.orEmpty()
            if (value.isNotBlank()) {
                contact.social.add(Social(type = type, url = value))
                cardText.add(value)
            }
        }

        // The card text keeps the section order above.
        contact.cardTextList.addAll(cardText)
        // The callback runs on the calling thread before parseCard returns.
        onParseComplete(contact)
    }
}
