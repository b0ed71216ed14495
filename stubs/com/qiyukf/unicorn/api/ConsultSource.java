// Stand-in for com.qiyukf.unicorn.api.ConsultSource of a customer-service SDK that no registry serves.
// It only holds where a consultation was opened from and the service groups the caller names.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;
    public long groupId;
    public long robotId;
    public long faqGroupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
