/*
 * Declares the message channels the event handlers listen on. MessageChannelFactory builds each
 * one under the same name as its bean.
 */
package com.wellerix.cem.efm.messaging.handlers;

import com.wellerix.cem.efm.messaging.MessageChannelFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.SubscribableChannel;

@Configuration
public class MessageChannelConfiguration {

    /**
     * Flows refer to this channel by the bean name, not the method name; AgentClassEventHandlers
     * reads from it.
     */
    @Bean(name="agentManifestMappingEvents")
    public SubscribableChannel agentClassEventsChannel(@Autowired MessageChannelFactory messageChannelFactory) {
        return messageChannelFactory.createSubscribableChannel("agentManifestMappingEvents");
    }

    /**
     * Read by FlowMappingEventHandlers.
     */
    @Bean(name="flowMappingEvents")
    public SubscribableChannel flowMappingEventsChannel(@Autowired MessageChannelFactory messageChannelFactory) {
        return messageChannelFactory.createSubscribableChannel("flowMappingEvents");
    }

}
