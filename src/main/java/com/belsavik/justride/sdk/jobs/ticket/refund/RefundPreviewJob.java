/*
 * Fetches refund details for a ticket group from the server. execute builds a RefundPreviewRequest
 * carrying the group id, runs the client's HTTP job, and unwraps the refund details from the
 * response. Failures are passed on unchanged, and the nested Factory binds one shared client to
 * each new group id.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundPreviewClient;
import com.belsavik.justride.sdk.internal.models.ticket.RefundDetails;
import com.belsavik.justride.sdk.internal.models.ticket.RefundPreviewRequest;
import com.belsavik.justride.sdk.internal.models.ticket.RefundPreviewResponse;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;

public class RefundPreviewJob implements Job<RefundDetails> {

    private final String groupId;
    private final RefundPreviewClient client;

    RefundPreviewJob(String groupId, RefundPreviewClient client) {
        this.groupId = groupId;
        this.client = client;
    }

    @Override
    public JobResult<RefundDetails> execute() {
        RefundPreviewRequest request = new RefundPreviewRequest();
        request.setGroupId(groupId);

        JobResult<RefundPreviewResponse> result = client.getHttpJob(request).execute();

        if (result.hasFailed()) {
            // The failure is rewrapped as it is, so the caller can map it; no refund details are
            // read on this path.
            return new JobResult<>(null, result.getFailure());
        }

        return new JobResult<>(result.getSuccess().getRefundDetails(), null);
    }

    public static class Factory {

        private final RefundPreviewClient client;

        public Factory(RefundPreviewClient client) {
            this.client = client;
        }

        public RefundPreviewJob create (String groupId) {
            return new RefundPreviewJob(groupId, client);
        }
    }
}
