/*
 * Checks how RefundPreviewFactory turns refund details into the preview the refund sheet shows.
 * The group id comes from the first group, ticket ids from every group are split by their
 * refundable flag, the amount is the details' own, and adjustments list the top-level ones before
 * each group's. Null groups or adjustments give empty values rather than failures.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import static org.junit.Assert.assertEquals;

import com.belsavik.justride.sdk.internal.models.ticket.RefundDetails;
import com.belsavik.justride.sdk.internal.models.ticket.RefundGroup;
import com.belsavik.justride.sdk.internal.models.ticket.RefundTicket;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.ticket.RefundAdjustment;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The refund preview that the account-history refund sheet shows and then confirms. */
public class RefundPreviewFactoryTest {

    private static RefundAdjustment fee(String type, int amount) {
        return new RefundAdjustment(type, type, new Price("USD", amount));
    }

    @Test
    public void previewSplitsTicketsAndCollectsAdjustmentsInOrder() {
        // Two groups: the first mixes a refundable and a non-refundable ticket and carries its own
        // fee, while the second has a null adjustment list.
        RefundGroup first = new RefundGroup("g1",
                Arrays.asList(new RefundTicket("t1", true), new RefundTicket("t2", false)),
                new Price("USD", 500), Collections.singletonList(fee("b", -50)), new Price("USD", 250), null, "p", 1);
        RefundGroup second = new RefundGroup("g2",
                Collections.singletonList(new RefundTicket("t3", true)),
                new Price("USD", 500), null, new Price("USD", 500), null, "p", 2);
        RefundDetails details = new RefundDetails("order", new Price("USD", 1000), new Price("USD", 700),
                false, "user", Arrays.asList(first, second), Collections.singletonList(fee("a", -50)));

        RefundPreview preview = new RefundPreviewFactory().create(details);

        assertEquals("g1", preview.getGroupId());
        // Taken from the details' 700, not the groups' 250 + 500 = 750.
        assertEquals(new Price("USD", 700), preview.getRefundAmount());
        assertEquals(Arrays.asList("t1", "t3"), preview.getRefundableTicketIds());
        assertEquals(Collections.singletonList("t2"), preview.getNonRefundableTicketIds());
        // Top-level fee a comes before group fee b, and the second group's null list adds nothing.
        assertEquals(Arrays.asList(fee("a", -50), fee("b", -50)), preview.getAdjustments());

        // No groups: no group id, nothing refundable, top-level adjustments only.
        RefundPreview empty = new RefundPreviewFactory().create(new RefundDetails("order", new Price("USD", 1000),
                new Price("USD", 0), false, "user", null, null));
        assertEquals("", empty.getGroupId());
        assertEquals(Collections.emptyList(), empty.getRefundableTicketIds());
        // Both adjustment lists are null here, so the merged list is empty rather than absent.
        assertEquals(Collections.emptyList(), empty.getAdjustments());
    }
}
