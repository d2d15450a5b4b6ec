// Stand-in for Fabric API's AttachmentTarget: typed values attached to an entity or chunk, kept in a map it provides.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

public interface AttachmentTarget {
    /** Stand-in hook: the implementing class's own attachment map (mutable). */
    Map<AttachmentType<?>, Object> standin$attachments();

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) standin$attachments().get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    /** Sets (or, with null, removes) the value; returns the previous one. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return value == null
                ? (A) standin$attachments().remove(type)
                : (A) standin$attachments().put(type, value);
    }

    default <A> A removeAttached(AttachmentType<A> type) {
        return (A) standin$attachments().remove(type);
    }
}
