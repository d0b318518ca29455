/*
 * Marks a type as both FlowCollectorEmitter and Flow, adding no members.
 */
package app.flow;

import kotlinx.coroutines.flow.Flow;

public interface FlowSubject extends FlowCollectorEmitter, Flow {
}
