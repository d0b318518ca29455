// Stand-in for the VK push SDK's com.vk.push.core.data.repository.IssueKeyBlackListRepository (bundled in the
// RuStore push SDK; not served by any registry): used as a type only.
package com.vk.push.core.data.repository;

public interface IssueKeyBlackListRepository {
}
