/*
 * Builds the aggregator's configuration from XML and creates components from it.
 * initializeProvider resets or creates the single working configuration. It then scans the sibling
 * nodes from firstConfigChild for textAppenderAggregator elements and reads their timeoutSeconds
 * children, with each later element overriding earlier values. createInstance hands that same
 * configuration object to every new component.
 */
package com.bradetec.esb.service.files.components.aggregators.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextAppenderAggregatorProvider implements IComponentProvider {

	protected AggregatorComponentConfiguration workingConfig;
	
	private static final Logger logger = Logger.getLogger(TextAppenderAggregatorProvider.class.getName());

	@Override
	public void initializeProvider(Node firstConfigChild) {

		// A repeat call starts again from defaults, so values from an earlier configuration do not
		// carry over.
		if (null == workingConfig) {
			workingConfig = new AggregatorComponentConfiguration();
		} else {
			workingConfig.resetToDefaults();
		}

		Node currentChild = firstConfigChild;

		if (null != currentChild) {
			currentChild.normalize();
		}

		while (null != currentChild) {

			if ((currentChild instanceof Element) && (currentChild.getNodeType() == Node.ELEMENT_NODE)
					&& (AggregatorComponentConfiguration.TAG_TEXT_APPENDER_AGGREGATOR.equals(currentChild
							.getNodeName()))) {

				processComponentConfigNode(currentChild);
			}

			currentChild = currentChild.getNextSibling();
		}
	}

	protected void processComponentConfigNode(Node componentConfigNode) {

		Node tmpNode = componentConfigNode.getFirstChild();
		String tmpNodeName;
		while (null != tmpNode) {
			if ((tmpNode instanceof Element) && (tmpNode.getNodeType() == Node.ELEMENT_NODE)) {
				tmpNodeName = tmpNode.getNodeName();
				if (AggregatorComponentConfiguration.TAG_TIMEOUT_SECONDS.equals(tmpNodeName)) {
					// An element with no text yields null, which parseInt rejects with
					// NumberFormatException; the error is logged and the timeout keeps its current
					// value. Negative numbers are clamped to 0.
					String stringValue = (null == tmpNode.getFirstChild()) ? null : tmpNode.getFirstChild().getNodeValue();

					try {
						int intValue = Integer.parseInt(stringValue);
						if (intValue < 0) {
							intValue = 0;
						}
						workingConfig.setTimeoutSeconds(intValue);
					} catch (NumberFormatException e) {
						logger.error(e);
					}
				}
			}
			tmpNode = tmpNode.getNextSibling();
		}

	}

	@Override
	public Class<? extends IComponent> getProvidedClass() {
		return TextAppenderAggregatorComponent.class;
	}

	@Override
	public IServiceExtension createInstance() {
		
		TextAppenderAggregatorComponent newInstance = new TextAppenderAggregatorComponent();
		// Before initializeProvider has run, workingConfig is null, and that null is what the
		// component receives.
		newInstance.initComponent(workingConfig);
		
		return newInstance;
	}

	@Override
	public IComponentConfiguration getComponentConfiguration() {
		return workingConfig;
	}

}
