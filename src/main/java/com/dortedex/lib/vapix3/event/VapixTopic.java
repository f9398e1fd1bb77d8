/*
 * Immutable node in a tree of event topics. Each node holds a namespace, a name and a display
 * name, an optional message description, a flag saying whether the node is itself a topic, and its
 * child nodes. The constructor copies the children into an unmodifiable list, so callers cannot
 * change the tree through getSubTopics. Equality and hashing compare structure, and they recurse
 * through the whole subtree via the child lists.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixTopic {

    private final Namespace namespace;
    private final String name;
    private final String niceName;
    private final VapixMessage message;
    private final boolean isTopic;
    /**
     * Never null after construction. It holds a private copy wrapped read-only, so later changes
     * to the caller's list do not show up here.
     */
    private final List<VapixTopic> subTopics;

    public VapixTopic(Namespace namespace, String name, String niceName, VapixMessage message, boolean isTopic, List<VapixTopic> subTopics) {
        this.namespace = namespace;
        this.name = name;
        this.niceName = niceName;
        this.message = message;
        this.isTopic = isTopic;
        // The copy is made before wrapping so the node no longer depends on the caller's list. A
        // null subTopics argument makes the ArrayList copy throw NullPointerException.
        this.subTopics = Collections.unmodifiableList(new ArrayList<>(subTopics));
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public VapixMessage getMessage() {
        return message;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public List<VapixTopic> getSubTopics() {
        return subTopics;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixTopic that = (VapixTopic) o;

        if (isTopic != that.isTopic) return false;
        // namespace is compared by reference identity, while every other field uses equals.
        if (namespace != that.namespace) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        // List equality compares children pairwise and in order. Two trees are therefore equal
        // only if every descendant matches at the same position.
        return subTopics != null ? subTopics.equals(that.subTopics) : that.subTopics == null;

    }

    @Override
    public int hashCode() {
        int result = namespace != null ? namespace.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (isTopic ? 1 : 0);
        // Hashing the child list recurses into every descendant, so the cost grows with the size
        // of the subtree.
        result = 31 * result + (subTopics != null ? subTopics.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixTopic{" +
                "namespace=" + namespace +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", message=" + message +
                ", isTopic=" + isTopic +
                ", subTopics=" + subTopics +
                '}';
    }
}
