/*
 * Marks a type as both FlowCollectorEmitter and FlowCollector, adding no members.
 */
package app.flow;

public interface FlowSubject extends FlowCollectorEmitter, FlowCollector {
}
