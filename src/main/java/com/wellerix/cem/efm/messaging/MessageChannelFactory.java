package com.wellerix.cem.efm.messaging;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.topic.ITopic;
import com.hazelcast.topic.MessageListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.channel.PublishSubscribeChannel;
import org.springframework.messaging.Message;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.stereotype.Component;

/**
 * Makes channels whose messages (payload and serializable headers) reach the subscribers on every cluster
 * node: a message sent is published on the Hazelcast topic of the channel's name, and each node hands what
 * the topic delivers to its own subscribers.
 */
@Component
public class MessageChannelFactory {

    private final HazelcastInstance hazelcastInstance;

    @Autowired
    public MessageChannelFactory(HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }

    public SubscribableChannel createSubscribableChannel(String name) {
        // Each call adds a new listener to the topic, so two channels with the same name each
        // receive every message.
        return new TopicChannel(hazelcastInstance.getTopic(name));
    }

    /**
     * Messages travel through Hazelcast, so their payload and headers must be serializable.
     */
    private static class TopicChannel extends PublishSubscribeChannel implements MessageListener<Message<?>> {
        private final ITopic<Message<?>> topic;

        TopicChannel(ITopic<Message<?>> topic) {
            this.topic = topic;
            // The listener is registered before the constructor finishes, so messages can arrive
            // right away.
            topic.addMessageListener(this);
        }

        @Override
        protected boolean doSend(Message<?> message, long timeout) {
            // Local subscribers get the message only when the topic delivers it back, the sending
            // node included. The timeout is ignored and true is always returned.
            topic.publish(message);
            return true;
        }

        @Override
        public void onMessage(com.hazelcast.topic.Message<Message<?>> message) {
            // The parent's doSend dispatches locally only; calling this class's doSend here would
            // publish again and loop.
            super.doSend(message.getMessageObject(), 0);
        }
    }
}
