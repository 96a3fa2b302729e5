/*
 * Stand-in for the Alibaba anet network library's request body type (no public artifact). The app
 * names the type only.
 */
package anet.channel.request;

public interface BodyEntry {
}
